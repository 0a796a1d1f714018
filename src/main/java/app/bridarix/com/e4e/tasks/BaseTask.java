/*
 * An AsyncTask whose background step returns an Object: doInBackground forwards to
 * runInBackground, which returns null unless a subclass overrides it. The constructor accepts a
 * context but does not keep it.
 */
package app.bridarix.com.e4e.tasks;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Base task without a dialog: the background work goes to runInBackground, or to runRequest where
 * a subclass routes doInBackground there.
 */
public abstract class BaseTask extends AsyncTask<Void, Void, Object> {

    public BaseTask(Context context) {
        super();
    }

    @Override
    protected Object doInBackground(Void... params) {
        return runInBackground(params);
    }

    protected Object runInBackground(Void[] params) {
        return null;
    }

    /**
     * Returns null unless overridden. doInBackground here never calls it.
     */
    protected Object runRequest(Void... params) {
        return null;
    }
}
