// Stand-in for the Wearable data layer's PutDataMapRequest (com.google.android.gms.wearable), used by
// ActionGroupActivity.sendDataToWear (create, getDataMap, asPutDataRequest); not the real library.
// A path and the DataMap to store under it.
package com.google.android.gms.wearable;

public class PutDataMapRequest {
    private final String path;
    private final DataMap dataMap = new DataMap();

    private PutDataMapRequest(String path) {
        this.path = path;
    }

    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(path);
    }

    public DataMap getDataMap() {
        return dataMap;
    }

    public PutDataRequest asPutDataRequest() {
        return new PutDataRequest(path, dataMap.copy());
    }
}
