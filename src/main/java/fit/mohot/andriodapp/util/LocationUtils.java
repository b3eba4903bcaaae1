/*
 * Obtains one device location from the fused provider of Google Play services and publishes it
 * through the static coordinates in NorneTroApplication. The constructor builds the API client and
 * starts connecting. Play services later calls onConnected, which either takes a recent cached
 * location at once or registers locListen for live updates. locListen keeps only the first update
 * it receives and then unregisters itself, so each connection yields at most one fix. Callers that
 * need to know when the coordinates are ready pass an OnGetGPS; others read the shared fields
 * later.
 */
package fit.mohot.andriodapp.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import fit.mohot.andriodapp.NorneTroApplication;

/**
 * Connects to Play services as soon as it is built. Each fix is written to
 * NorneTroApplication.Lng/Lat, and OnGetGPS, if set, is then notified.
 */
public final class LocationUtils implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

    /**
     * Used only for the permission checks in onConnected.
     */
    private Context mContext;
    /**
     * Null when built with the single-argument constructor; every notification site checks for
     * that.
     */
    private OnGetGPS mGPS;
    private static final long FASTEST_INTERVAL = 5 * 1000L; /* 5 secs */
    private static final long INTERVAL = 10 * 1000L; /* 10 secs */
    /**
     * Maximum age of a cached fix in milliseconds: a last location 45000 ms old is used, while one
     * 70000 ms old triggers live updates instead.
     */
    private static final long ONE_MIN = 60 * 1000L;
    private static final long REFRESH_TIME = 1000L;
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    private FusedLocationProviderApi fusedLocationProviderApi = LocationServices.FusedLocationApi;
    /**
     * Single-shot listener: it unregisters itself on its first call, so the 10-second update cycle
     * never delivers a second location to it.
     */
    LocationListener locListen = new LocationListener(){

        @Override
        public void onLocationChanged(Location location) {
            if (location != null){
                NorneTroApplication.Lng = location.getLongitude();
                NorneTroApplication.Lat = location.getLatitude();
            }else {
                NorneTroApplication.Lng = 0.0;
                NorneTroApplication.Lat = 0.0;
            }
            // Removal happens before the callback runs, and the fields above are already written,
            // so an OnGetGPS implementation that reads Lng/Lat sees the new values.
            fusedLocationProviderApi.removeLocationUpdates(googleApiClient, locListen);
            if (mGPS != null){
                mGPS.getGPS();
            }
        }
    };


    /**
     * Carries no data; implementers read NorneTroApplication.Lng and Lat when getGPS is called.
     */
    public interface OnGetGPS {
        void getGPS();
    }

    /**
     * Connecting is asynchronous, so the coordinates are not yet updated when the constructor
     * returns; wait for OnGetGPS or read the fields later.
     */
    public LocationUtils(Context context) {
        super();
        mContext = context;

        locationRequest = LocationRequest.create();
        locationRequest.setInterval(INTERVAL); //每10S进行位置更新一次
        locationRequest.setFastestInterval(FASTEST_INTERVAL);

        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        //建立连接
        if (googleApiClient != null)
            googleApiClient.connect();

    }

    public LocationUtils(Context context,OnGetGPS mGPS) {
        super();
        this.mGPS = mGPS;
        mContext = context;

        locationRequest = LocationRequest.create();
        locationRequest.setInterval(INTERVAL); //每10S进行位置更新一次
        locationRequest.setFastestInterval(FASTEST_INTERVAL);

        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        //建立连接
        if (googleApiClient != null)
            googleApiClient.connect();
    }

    /**
     * If neither fine nor coarse location is granted, the coordinates are reset to 0.0 and no
     * callback fires. Otherwise the last known fix is used when present and under a minute old.
     * If there is none, live updates are requested.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Location location = null;
        //判断权限
        if (ActivityCompat.checkSelfPermission(mContext,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(mContext,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            NorneTroApplication.Lng = 0.0;
            NorneTroApplication.Lat = 0.0;
            Log.v("location" , "lng = " );
        } else {
            location =  fusedLocationProviderApi.getLastLocation(googleApiClient);

            // Age is the current wall-clock time minus the fix timestamp. With now at 100000 ms
            // and a fix taken at 50000 ms, the difference of 50000 is under ONE_MIN, so the cached
            // fix is used.
            if (location != null && System.currentTimeMillis() - location.getTime() < ONE_MIN){
                NorneTroApplication.Lng = location.getLongitude();
                NorneTroApplication.Lat = location.getLatitude();
                Log.v("location1" , "lng = " + NorneTroApplication.Lng );
                Log.v("location1" , "lat = " + NorneTroApplication.Lat );

                if (mGPS != null){
                    mGPS.getGPS();
                }

            }else {
                //请求定位变化
                fusedLocationProviderApi.requestLocationUpdates(googleApiClient, locationRequest,  locListen);
                // The updates are removed by locListen once the first fix has reached it.

                Log.v("location2" , "lng = " + NorneTroApplication.Lng );
                Log.v("location2" , "lat = " + NorneTroApplication.Lat );
            }
        }

    }

    /**
     * Suspension and connection failure are ignored: no callback fires and the shared coordinates
     * keep whatever they last held.
     */
    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    //断开定位连接
    public void removeLocation() {
        // Ends the connection opened by the constructor; connect is called only there, so a later
        // fix needs a new instance.
        googleApiClient.disconnect();
    }

}
