// Stand-in for Firebase Instance ID's InstanceIdResult (com.google.firebase.iid), used by
// ui/MainActivity.setFireBaseToken (getToken); not the real library. The id and token made by the
// stand-in FirebaseInstanceId.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
