// Stand-in for com.google.android.gms.tasks.Task (Play services tasks). The stand-ins of this tree
// finish their work at once, so a Task is always complete; its listeners run on the main thread.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * The outcome of an asynchronous operation: a result, or the exception that stopped it.
 */
public class Task<TResult> {

    private final TResult mResult;
    private final Exception mException;

    Task(TResult result, Exception exception) {
        mResult = result;
        mException = exception;
    }

    public boolean isSuccessful() {
        return mException == null;
    }

    /**
     * The result; a failed task throws, with the failure as the cause.
     */
    public TResult getResult() {
        if (mException != null) throw new IllegalStateException("The task failed", mException);
        return mResult;
    }

    /**
     * Calls the listener on the main thread.
     */
    public Task<TResult> addOnCompleteListener(Activity activity, final OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }
}
