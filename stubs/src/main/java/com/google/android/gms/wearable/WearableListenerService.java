// Stand-in for the Wearable data layer's WearableListenerService (com.google.android.gms.wearable),
// extended by the phone's MyWearableListenerService; not the real library.
// The system would start the service when a message arrives. Here the program creates it (for example
// Robolectric.setupService(MyWearableListenerService.class)); onCreate() joins it to the loopback hub
// (WearableHub) as a listener of its app's node, so it receives every message sent to that node and every
// data change, on the main looper; onDestroy() takes it off.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service
        implements DataApi.DataListener, MessageApi.MessageListener {

    @Override
    public void onCreate() {
        super.onCreate();
        WearableHub.INSTANCE.registerService(this);
    }

    @Override
    public void onDestroy() {
        WearableHub.INSTANCE.unregisterService(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
    }
}
