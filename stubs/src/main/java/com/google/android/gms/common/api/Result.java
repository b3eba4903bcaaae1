// Stand-in for Play services' Result (com.google.android.gms.common.api), the base of the Wearable
// results the app reads (getStatus); not the real library.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
