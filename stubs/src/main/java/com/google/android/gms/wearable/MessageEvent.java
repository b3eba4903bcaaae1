// Stand-in for the Wearable data layer's MessageEvent (com.google.android.gms.wearable), read by
// MyWearableListenerService and the watch screens (getPath); not the real library. A message as sent
// with MessageApi.sendMessage.
package com.google.android.gms.wearable;

public interface MessageEvent {
    int getRequestId();

    String getPath();

    byte[] getData();

    String getSourceNodeId();
}
