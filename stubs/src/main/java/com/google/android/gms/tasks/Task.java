// Stand-in for Play services' Task (com.google.android.gms.tasks), used by ui/MainActivity
// (FirebaseInstanceId) and util/NewLocationUtils.kt (FusedLocationProviderClient.getLastLocation);
// not the real library. A finished task holding its result; completion listeners are called on the main
// looper, after the call that added them has returned.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final TResult result;

    Task(TResult result) {
        this.result = result;
    }

    public boolean isComplete() {
        return true;
    }

    public boolean isSuccessful() {
        return true;
    }

    public TResult getResult() {
        return result;
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }
}
