/*
 * Tracks the device's latest position through the fused location provider and gives it to callers
 * once the permission and the location setting are in place. connect starts the
 * GoogleApiClientManager, whose onConnected calls back here. That seeds currentLocation and, once
 * withPermissionAndGpsEnabled has cleared both the permission step and the settings step,
 * subscribes to updates. Every update refreshes currentLocation and drains the one-shot queue
 * filled by callOnceWithLocation. getLocation passes through the same gate and answers with the
 * cached position or the last known fix, which may be null.
 */
package com.garvovik.alburuj.ui.main.cart.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.util.Log
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng

class DeviceLocationManager(
        val context: Context,
        val locationPermissionManager: LocationPermissionManager,
        val deviceLocationEnabler: DeviceLocationEnabler
) {
    private val TAG = "DeviceLocationManager"
    var currentLocation: LatLng? = null
        private set
    /**
     * Built with this instance, so the client's connection callback can reach
     * onGoogleApiClientConnected.
     */
    val apiClientManager = GoogleApiClientManager(context, this)
    val locationRequest = buildLocationRequest()

    private val toBeCalledOnceWithLocationQueue = mutableListOf<((LatLng) -> Unit)>()

    /**
     * Asks for updates about every 1000 ms, accepts them as often as every 500 ms, and uses high
     * accuracy.
     */
    private fun buildLocationRequest(): LocationRequest {
        return LocationRequest()
                .apply {
                    interval = 1 * 1000
                    fastestInterval = (0.5 * 1000).toLong()
                    priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                }
    }

    @SuppressLint("MissingPermission")
    fun onGoogleApiClientConnected() {
        // Seeds the cached position from the last known fix before updates start, so getLocation
        // can answer at once. Reading it needs the permission.
        if (locationPermissionManager.locationPermissionGranted()) currentLocation = getLastLocation()
        Log.d(TAG, "onGoogleApiClientConnected")
        withPermissionAndGpsEnabled {
            Log.d(TAG, "onGoogleApiClientConnected : withPermissionAndGpsEnabled")
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClientManager.googleApiClient, locationRequest) { onLocationChanged(it) }
        }
    }

    private fun getLastLocation(): LatLng? {
        return apiClientManager.lastLocation?.let { LatLng(it.latitude, it.longitude) }
    }

    internal fun onLocationChanged(location: Location) {
        val latLng = LatLng(location.latitude, location.longitude)
        Log.d(TAG, "onLocationChanged: $latLng")
        // Kept so getLocation can answer without waiting for the next update.
        currentLocation = latLng

        toBeCalledOnceWithLocationQueue.forEach {
            it(latLng)
        }

        // Cleared after the loop, so each queued callback gets exactly one position; callbacks
        // added later wait for the next update.
        toBeCalledOnceWithLocationQueue.clear()
    }

    fun getLocation(onLocationReturned: (LatLng?) -> Unit) {
        Log.d(TAG, "locationManager.getLocation")
        withPermissionAndGpsEnabled {
            // Falls back to the last known fix when no update has arrived yet; the result is null
            // when neither exists.
            onLocationReturned(currentLocation ?: getLastLocation())
        }
    }

    fun callOnceWithLocation(callback: (LatLng) -> Unit) {
        toBeCalledOnceWithLocationQueue.add(callback)
    }

    private fun withPermissionAndGpsEnabled(toBeInvoked: () -> Unit) {
        Log.d(TAG, "withPermissionAndGpsEnabled called")
        // Without the permission, the call is parked with the permission manager and retried
        // through this same method once granted, so it then goes on to the settings check.
        if (!locationPermissionManager.locationPermissionGranted()) {
            Log.d(TAG, "withPermissionAndGpsEnabled not granted")
            locationPermissionManager.withLocationPermission { withPermissionAndGpsEnabled(toBeInvoked) }
        } else {
            deviceLocationEnabler.enableDeviceLocation(this, toBeInvoked)
        }
    }

    fun connect() {
        apiClientManager.connect()
    }

    fun disconnect() {
        apiClientManager.disconnect()
    }
}
