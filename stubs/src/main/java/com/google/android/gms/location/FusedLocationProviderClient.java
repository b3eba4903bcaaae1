// Stand-in for Play services' FusedLocationProviderClient (com.google.android.gms.location), used by
// util/NewLocationUtils.kt (lastLocation); not the real library. The last location is the place of the
// system property location.latlng (see FusedPlace), or null when none is set.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {

    FusedLocationProviderClient(Context context) {
    }

    public Task<Location> getLastLocation() {
        return Tasks.forResult(FusedPlace.current());
    }
}
