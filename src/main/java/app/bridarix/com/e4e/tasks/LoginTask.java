/*
 * Posts login credentials on a background thread and reports the outcome in a snackbar, while the
 * parent class shows and dismisses a blocking progress dialog around the work. doInBackground
 * sends the request and keeps the session id read from the response. onPostExecute then picks one
 * message: wrong credentials on HTTP 401, the server's ERR header when no session id came back,
 * the given message otherwise, or a connection error when there is no response.
 */
package app.bridarix.com.e4e.tasks;

import android.app.Activity;
import android.content.Context;

import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.utils.NetworkUtils;
import app.bridarix.com.e4e.utils.SnackbarHelper;

import com.bridarix.roboto.R;

import java.util.HashMap;

import org.apache.http.HttpResponse;

public class LoginTask extends ProgressTask {

    Context context;
    String sessionId;
    String successMessage;
    String credentials;
    Activity activity;

    public LoginTask(Context context, String message, String credentials, Activity activity) {
        super(context, message);

        this.context = context;
        // The one message is used twice: as the progress dialog text through super and as the
        // success snackbar.
        this.successMessage = message;
        this.credentials = credentials;
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Void... params) {
        // The base implementation only returns null. The call is kept so the chain to the parent
        // stays intact.
        super.doInBackground(params);
        String loginURL = AppConfig.mobileAppStudentUrl + "2";
        HttpResponse response = NetworkUtils.postRequest(loginURL, credentials);
        sessionId = NetworkUtils.readSessionId(response, sessionId);

        // The raw response is handed to onPostExecute so status and headers are read on the UI
        // thread. A null response there is treated as no connection.
        return response;
    }

    @Override
    protected void onPostExecute(Object o) {
        // Must run first so the progress dialog is dismissed before any snackbar appears.
        super.onPostExecute(o);

        if (o != null) {
            HttpResponse response = (HttpResponse) o;
            // invalid username or password
            if (401 == response.getStatusLine().getStatusCode()) {
                SnackbarHelper.showSnackbar(activity.getResources().getString(R.string.wrong_user_pass), activity);
            }

            // sessionId header is missing. just show back the error header text we got
            else if (null == sessionId) {
                HashMap<String, String> headers = NetworkUtils.headersToMap(response.getAllHeaders());
                SnackbarHelper.showSnackbar(headers.get("ERR"), activity);
            } else {
                SnackbarHelper.showSnackbar(successMessage, activity);
            }
        } else {
            SnackbarHelper.showSnackbar(activity.getResources().getString(R.string.cannot_connect), activity);
        }
    }
}
