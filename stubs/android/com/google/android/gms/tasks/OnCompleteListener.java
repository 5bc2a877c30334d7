// Stand-in for com.google.android.gms.tasks.OnCompleteListener (Play services tasks).
package com.google.android.gms.tasks;

/**
 * Told when a Task has finished, with or without success.
 */
public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
