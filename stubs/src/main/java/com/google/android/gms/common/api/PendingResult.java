// Stand-in for Play services' PendingResult (com.google.android.gms.common.api), returned by the
// stand-in Wearable and location APIs; not the real library. Holds a result that is already known; the
// callback given to setResultCallback is called on the main looper, after that call has returned.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {
    private final R result;

    PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
