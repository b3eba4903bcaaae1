// Stand-in for the Wearable data layer's DataMapItem (com.google.android.gms.wearable); not the real
// library. Reads back the DataMap of a stored DataItem (what ActionGroupActivity put under "/data").
package com.google.android.gms.wearable;

public class DataMapItem {
    private final DataItem item;

    private DataMapItem(DataItem item) {
        this.item = item;
    }

    public static DataMapItem fromDataItem(DataItem item) {
        return new DataMapItem(item);
    }

    public DataMap getDataMap() {
        return item.dataMap.copy();
    }
}
