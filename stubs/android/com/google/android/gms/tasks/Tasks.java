// Stand-in for com.google.android.gms.tasks.Tasks (Play services tasks): makes finished Tasks.
package com.google.android.gms.tasks;

/**
 * Factory of finished Tasks.
 */
public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new Task<>(null, e);
    }
}
