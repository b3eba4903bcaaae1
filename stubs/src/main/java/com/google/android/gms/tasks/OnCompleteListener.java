// Stand-in for Play services' OnCompleteListener (com.google.android.gms.tasks), implemented by
// ui/MainActivity and util/NewLocationUtils.kt; not the real library.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
