// Stand-in for the Wearable data layer's DataEventBuffer (com.google.android.gms.wearable), given to
// onDataChanged of ActionGroupActivity and MyWearableListenerService; not the real library. The events
// of one change.
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataEventBuffer implements Iterable<DataEvent> {
    private final List<DataEvent> events;

    DataEventBuffer(List<DataEvent> events) {
        this.events = new ArrayList<>(events);
    }

    public int getCount() {
        return events.size();
    }

    public DataEvent get(int index) {
        return events.get(index);
    }

    public void release() {
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return events.iterator();
    }
}
