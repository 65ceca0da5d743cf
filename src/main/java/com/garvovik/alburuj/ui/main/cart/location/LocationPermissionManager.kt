/*
 * Checks the fine location permission and defers work until it is granted. withLocationPermission
 * runs a callback at once when the permission is already held. Otherwise it queues the callback
 * and, only if no request is pending, asks the host to request fine and coarse location through
 * the constructor's lambda. The host must pass the outcome to onRequestPermissionsResult, which
 * runs the queued callbacks on a grant carrying the matching request code.
 */
package com.garvovik.alburuj.ui.main.cart.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

class LocationPermissionManager(
        val context: Context,
        val requestPermission: (Array<String>) -> Unit
) {
    /**
     * Only permission results carrying this request code are handled in
     * onRequestPermissionsResult.
     */
    val PERMISSION_REQUEST_LOCATION = 306
    private var isLocationPermissionRequested = false
    private var onPermissionGrantedQueue = mutableListOf<() -> Unit>()

    fun locationPermissionGranted(): Boolean {
        return ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun withLocationPermission(onPermissionGranted: () -> Unit) {
        if (locationPermissionGranted()) {
            onPermissionGranted()
            return
        }
        val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        if (!isLocationPermissionRequested) {
            requestPermission(permissions)
        }
        // Marks a request as pending, so later callers only add their callbacks to the queue.
        isLocationPermissionRequested = true

        onPermissionGrantedQueue.add(onPermissionGranted)
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == PERMISSION_REQUEST_LOCATION) {
            isLocationPermissionRequested = false
            // If request is cancelled, the result arrays are empty.
            if (grantResults.isNotEmpty()
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Only the first grant result is read, which matches the first permission asked
                // for, fine location.
                onPermissionGrantedQueue.forEach { it() }
            }
            // A refusal or cancel does not ask again at once; the queue waits for the next caller's
            // request.
        }
    }


}
