// Stand-in for the Wearable data layer's NodeApi (com.google.android.gms.wearable), used by
// MyWearableListenerService and the watch screens (getConnectedNodes); not the real library.
// Implemented by WearableHub: the connected nodes are the other apps on the link.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

import java.util.List;

public interface NodeApi {

    interface GetConnectedNodesResult extends Result {
        List<Node> getNodes();
    }

    PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client);
}
