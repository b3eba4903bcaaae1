/*
 * Reads the device's last known position through the fused location provider and stores its
 * longitude and latitude in NorneTroApplication. Both values are reset to 0.0 when coarse location
 * permission is missing, when the lookup fails, or when it returns no location. getGPSListener
 * stores a callback and then calls start; start creates the client before getLastLocation uses it.
 * The result arrives asynchronously, and the callback fires only after a position has been stored.
 */
package fit.mohot.andriodapp.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices

import fit.mohot.andriodapp.NorneTroApplication

/**
 * Writes the last known position into NorneTroApplication's Lng and Lat. A value of 0.0, 0.0 means no
 * position was obtained.
 */
class NewLocationUtils     // Constructor
constructor(private val mContext: Context) {
    private var mGPS: OnGetGPS? = null

    private lateinit var fusedLocationClient: FusedLocationProviderClient

    interface OnGetGPS {
        fun getGPS()
    }

    fun getGPSListener(onGetGPS: OnGetGPS) {
        mGPS = onGetGPS
        start()
    }

    fun start() {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext)

        if (checkPermissions()) {
            getLastLocation()
        } else {
            NorneTroApplication.Lng = 0.0
            NorneTroApplication.Lat = 0.0
        }


    }

    /**
     * Return the current state of the permissions needed.
     */
    private fun checkPermissions(): Boolean {
        val permissionState = ActivityCompat.checkSelfPermission(mContext,
                Manifest.permission.ACCESS_COARSE_LOCATION)
        // Only coarse location permission is checked, so fine location permission is not needed to
        // reach getLastLocation.
        return permissionState == PackageManager.PERMISSION_GRANTED
    }



    private fun getLastLocation() {

        // The task's result is null when the provider has no cached position; that case is handled
        // the same way as a failed task, and no callback is made.
        fusedLocationClient.lastLocation.addOnCompleteListener { task ->
            if (task.isSuccessful && task.result != null) {

                NorneTroApplication.setLng(task.getResult().longitude)
                NorneTroApplication.setLat(task.getResult().latitude)
                if (mGPS != null) {
                    mGPS!!.getGPS()
                }
            } else {
                NorneTroApplication.Lng = 0.0
                NorneTroApplication.Lat = 0.0
            }
        }

    }

}
