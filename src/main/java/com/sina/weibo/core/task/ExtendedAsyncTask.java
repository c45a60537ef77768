package com.sina.weibo.core.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * A background task in the manner of AsyncTask: doInBackground runs on the given executor with an
 * empty Void[] and its result is handed to onPostExecute on the main thread.
 */
public abstract class ExtendedAsyncTask {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public abstract Object doInBackground(Object[] params);

    public void onPostExecute(Object result) {
    }

    public void execute(Executor executor) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = doInBackground(new Void[0]);
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
    }
}
