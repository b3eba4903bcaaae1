// Stand-in for Play services' ResultCallback (com.google.android.gms.common.api), implemented by
// MyWearableListenerService, ActionGroupActivity and the watch screens; not the real library.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
