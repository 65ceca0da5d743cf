/*
 * Owns a GoogleApiClient set up with the location services API and forwards a successful
 * connection to the DeviceLocationManager that created it. connect and disconnect pass straight to
 * the client. lastLocation asks the fused provider for its most recent fix through that client.
 */
package com.garvovik.alburuj.ui.main.cart.location

import android.content.Context
import android.location.Location
import android.os.Bundle
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationServices

class GoogleApiClientManager(
        val context: Context,
        val locationManager: DeviceLocationManager
): GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {


        val googleApiClient = GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build()

    /**
     * Suspension and failure have empty handlers, so only this path reaches the location manager.
     */
    override fun onConnected(bundle: Bundle?) {
        locationManager.onGoogleApiClientConnected()
    }

    override fun onConnectionSuspended(i: Int) {
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
    }

    fun connect() {
        googleApiClient.connect()
    }

    fun disconnect() {
        googleApiClient.disconnect()
    }

    /**
     * Queried on every read rather than cached; it may be null when the provider has no fix.
     */
    val lastLocation: Location?
        get() {
            return LocationServices.FusedLocationApi.getLastLocation(googleApiClient)
        }
}
