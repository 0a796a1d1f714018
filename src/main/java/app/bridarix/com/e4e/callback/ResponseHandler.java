/*
 * Callback taking record and details ids with a confirmation listener; the second form also passes
 * a Bundle.
 */
package app.bridarix.com.e4e.callback;

import android.os.Bundle;

public interface ResponseHandler {
    void respond(int recordId, int detailsId, ConfirmationListener listener);

    void respondWithExtras(int recordId, int detailsId, ConfirmationListener listener, Bundle data);
}
