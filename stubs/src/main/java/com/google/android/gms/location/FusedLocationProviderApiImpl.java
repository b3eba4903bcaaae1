// Part of the stand-in for Play services' fused location provider (com.google.android.gms.location),
// behind LocationServices.FusedLocationApi for util/LocationUtils; not the real library.
// getLastLocation gives the place of the system property location.latlng (FusedPlace) or null.
// requestLocationUpdates sends that place to the listener on the main looper, first at once and then
// every LocationRequest interval, until removeLocationUpdates; with no place set, nothing is sent.
package com.google.android.gms.location;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

final class FusedLocationProviderApiImpl implements FusedLocationProviderApi {
    private final Map<LocationListener, Runnable> updates = new HashMap<>();

    @Override
    public Location getLastLocation(GoogleApiClient client) {
        return FusedPlace.current();
    }

    @Override
    public synchronized PendingResult<Status> requestLocationUpdates(GoogleApiClient client, final LocationRequest request,
                                                                     final LocationListener listener) {
        removeLocationUpdates(client, listener);
        final Handler main = new Handler(Looper.getMainLooper());
        Runnable tick = new Runnable() {
            @Override
            public void run() {
                synchronized (FusedLocationProviderApiImpl.this) {
                    if (updates.get(listener) != this) {
                        return; // removed meanwhile
                    }
                }
                Location location = FusedPlace.current();
                if (location != null) {
                    listener.onLocationChanged(location);
                }
                main.postDelayed(this, Math.max(request.getInterval(), 1000L));
            }
        };
        updates.put(listener, tick);
        main.post(tick);
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    @Override
    public synchronized PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Runnable tick = updates.remove(listener);
        if (tick != null) {
            new Handler(Looper.getMainLooper()).removeCallbacks(tick);
        }
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }
}
