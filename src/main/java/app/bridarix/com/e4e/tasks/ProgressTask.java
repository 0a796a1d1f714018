/*
 * Base AsyncTask that shows a non-cancelable progress dialog with the given message before the
 * background work and dismisses it in onPostExecute. Subclasses override doInBackground and call
 * super.onPostExecute so the dialog closes. The base work returns null.
 */
package app.bridarix.com.e4e.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import app.bridarix.com.e4e.utils.AppUtils;

public class ProgressTask extends AsyncTask<Void, Void, Object> {

    Context context;
    String message;
    ProgressDialog progressDialog;

    public ProgressTask(final Context context, final String message) {
        super();

        this.context = context;
        this.message = message;
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        // Not cancelable, so the back button cannot close the dialog while the task runs.
        progressDialog.setCancelable(false);
        
        if(progressDialog != null){
            progressDialog.show();
        }
    }

    @Override
    protected Object doInBackground(Void... params) {
        // Subclasses supply the real work; the base result is null.
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);

        if(progressDialog != null)
            AppUtils.dismissDialog(progressDialog);
    }
}
