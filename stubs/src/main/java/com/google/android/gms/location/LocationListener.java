// Stand-in for Play services' LocationListener (com.google.android.gms.location), implemented by
// util/LocationUtils; not the real library.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
