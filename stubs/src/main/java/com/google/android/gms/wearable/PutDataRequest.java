// Stand-in for the Wearable data layer's PutDataRequest (com.google.android.gms.wearable), passed by
// ActionGroupActivity to DataApi.putDataItem; not the real library. A path and a copy of its DataMap.
package com.google.android.gms.wearable;

public class PutDataRequest {
    private final String path;
    final DataMap dataMap;

    PutDataRequest(String path, DataMap dataMap) {
        this.path = path;
        this.dataMap = dataMap;
    }

    public String getPath() {
        return path;
    }
}
