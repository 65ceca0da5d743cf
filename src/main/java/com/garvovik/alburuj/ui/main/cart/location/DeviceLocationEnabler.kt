/*
 * Makes sure the device's location setting is on before running the callbacks that wait for it.
 * Each caller passes a DeviceLocationManager and a callback. The callback is queued, and only the
 * first caller since the last reset starts a settings check, using the manager's client and
 * location request. A SUCCESS status runs and clears the whole queue. RESOLUTION_REQUIRED hands
 * the status to the constructor's lambda, and the host must later pass the resolution's result
 * code to onResolutionResult. The isLocationRequested flag stops overlapping callers from starting
 * duplicate checks.
 */
package com.garvovik.alburuj.ui.main.cart.location

import android.app.Activity
import android.util.Log
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes

class DeviceLocationEnabler(
        private val requestEnablingLocation: (Status) -> Unit
) {
    private val TAG = "DeviceLocationEnabler"
    companion object {
        /**
         * The result code that onResolutionResult compares against; it equals Activity.RESULT_OK.
         */
        val RESOLUTION_RESULT_SUCCESSFUL = Activity.RESULT_OK
    }

    private var isLocationRequested = false
    /**
     * Callbacks waiting for the setting to be on; each runs once and is then dropped.
     */
    private val onLocationEnabledQueue = mutableListOf<() -> Unit>()

    fun enableDeviceLocation(locationManager: DeviceLocationManager, onLocationEnabled: () -> Unit) {
        Log.d(TAG, "enableDeviceLocation called")
        onLocationEnabledQueue.add(onLocationEnabled)
        // A check already in progress will also serve this callback, so a second call only queues
        // it.
        if (!isLocationRequested) {
            isLocationRequested = true
            checkLocationSettings(locationManager).setCallbackFor()
        }
    }

    private fun checkLocationSettings(locationManager: DeviceLocationManager): PendingResult<LocationSettingsResult> {
        val builder = LocationSettingsRequest.Builder()
                .addLocationRequest(locationManager.locationRequest)

        return LocationServices.SettingsApi.checkLocationSettings(
                locationManager.apiClientManager.googleApiClient, builder.build())
    }

    private fun PendingResult<LocationSettingsResult>.setCallbackFor() {
        setResultCallback(object : ResultCallback<LocationSettingsResult> {
            override fun onResult(result: LocationSettingsResult) {
                val status = result.status
                Log.d(TAG, "LocationSetting result status = ${status}")
                when (status.statusCode) {
                    LocationSettingsStatusCodes.SUCCESS -> invokeAndClearCallbacks()
                    // The status carries the resolution the host can start; queued callbacks stay
                    // until onResolutionResult reports back.
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> requestEnablingLocation(status)
                    LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> TODO("This app does not support your device")
                }
            }
        })
    }

    /**
     * Only RESULT_OK releases the queue; any other code keeps the queue and lets the next caller
     * start a fresh check.
     */
    fun onResolutionResult(resultCode: Int) {
        if (resultCode == RESOLUTION_RESULT_SUCCESSFUL) {
            invokeAndClearCallbacks()
        } else {
            isLocationRequested = false
        }
    }

    private fun invokeAndClearCallbacks() {
        Log.d(TAG, "LocationSettingsStatusCodes.SUCCESS: calling on Location Enabled")
        onLocationEnabledQueue.forEach { it() }
        onLocationEnabledQueue.clear()
        // The flag is reset last, so a later caller starts a new check instead of only joining the
        // queue.
        isLocationRequested = false
    }
}
