// Stand-in for the Wearable data layer's Node (com.google.android.gms.wearable), read by
// MyWearableListenerService and the watch screens (getId); not the real library. A node is one app of
// the link (see WearableHub): its id is the app's package name.
package com.google.android.gms.wearable;

public interface Node {
    String getId();

    String getDisplayName();
}
