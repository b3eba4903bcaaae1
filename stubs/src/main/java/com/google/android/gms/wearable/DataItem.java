// Stand-in for the Wearable data layer's DataItem (com.google.android.gms.wearable), carried by the
// DataItemResult and DataEvents the stand-in hub gives (ActionGroupActivity, MyWearableListenerService);
// not the real library. A stored item: its uri wear://<node id><path> and its DataMap (read it with
// DataMapItem.fromDataItem).
package com.google.android.gms.wearable;

import android.net.Uri;

public class DataItem {
    private final String uri;
    final DataMap dataMap;

    DataItem(String uri, DataMap dataMap) {
        this.uri = uri;
        this.dataMap = dataMap;
    }

    public Uri getUri() {
        return Uri.parse(uri);
    }

    String uriString() {
        return uri;
    }
}
