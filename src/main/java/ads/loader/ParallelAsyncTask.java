/*
 * executeParallel runs any subclass on AsyncTask's THREAD_POOL_EXECUTOR, so tasks started this way
 * run concurrently.
 */
package ads.loader;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

public abstract class ParallelAsyncTask<Params, Progress, Result>
        extends AsyncTask<Params, Progress, Result> {

    @SafeVarargs
    @SuppressLint("NewApi")
    public final void executeParallel(Params... params) {
        executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }
}
