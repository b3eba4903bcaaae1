// Stand-in for Play services' ConnectionResult (com.google.android.gms.common), taken by the
// onConnectionFailed callbacks of util/LocationUtils, ActionGroupActivity and the watch screens; not the
// real library. The stand-in GoogleApiClient always connects, so none is ever reported; a result here
// never has a resolution.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        return false;
    }

    /** There is no resolution to start: nothing happens. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
    }
}
