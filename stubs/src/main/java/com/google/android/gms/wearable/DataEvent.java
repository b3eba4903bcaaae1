// Stand-in for the Wearable data layer's DataEvent (com.google.android.gms.wearable), in the
// DataEventBuffer given to DataListeners (ActionGroupActivity, MyWearableListenerService); not the real
// library. One changed data item.
package com.google.android.gms.wearable;

public class DataEvent {
    public static final int TYPE_CHANGED = 1;
    public static final int TYPE_DELETED = 2;

    private final int type;
    private final DataItem dataItem;

    DataEvent(int type, DataItem dataItem) {
        this.type = type;
        this.dataItem = dataItem;
    }

    public int getType() {
        return type;
    }

    public DataItem getDataItem() {
        return dataItem;
    }
}
