// Stand-in for Play services' LocationServices (com.google.android.gms.location), used by
// util/LocationUtils (API, FusedLocationApi) and util/NewLocationUtils.kt
// (getFusedLocationProviderClient); not the real library. The place reported is the one the system
// property location.latlng gives (see FusedPlace), or none.
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApiImpl();

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
