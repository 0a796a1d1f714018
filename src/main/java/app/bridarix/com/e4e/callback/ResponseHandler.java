package app.bridarix.com.e4e.callback;

import android.os.Bundle;

public interface ResponseHandler {
    void respond(int type, int http_status, ConfirmationListener listener);

    /**
     * Same as respond, plus a Bundle of extra data.
     */
    void respondWithExtras(int type, int http_status, ConfirmationListener listener, Bundle data);
}
