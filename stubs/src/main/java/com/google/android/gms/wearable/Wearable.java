// Stand-in for the Wearable data layer (com.google.android.gms.wearable.Wearable), used by the phone's
// MyWearableListenerService and ActionGroupActivity and the watch's UserDataActivity / CurriculumActivity;
// not the real library. The data layer is a link between the phone program and the watch program; here
// it is the loopback hub WearableHub (see there for nodes, settings and threading).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public class Wearable {
    public static final Api API = new Api("Wearable.API");
    public static final DataApi DataApi = WearableHub.INSTANCE;
    public static final MessageApi MessageApi = WearableHub.INSTANCE;
    public static final NodeApi NodeApi = WearableHub.INSTANCE;

    private Wearable() {
    }
}
