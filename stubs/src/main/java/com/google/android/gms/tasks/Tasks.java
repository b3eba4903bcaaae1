// Stand-in for Play services' Tasks (com.google.android.gms.tasks), used by the stand-ins of Firebase
// Instance ID and the fused location client to hand back finished Tasks; not the real library.
package com.google.android.gms.tasks;

public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result);
    }
}
