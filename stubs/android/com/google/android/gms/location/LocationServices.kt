// Stand-in for Google Play services' location API, a host service these machines lack: the
// settings check answers SUCCESS and the fused location comes from Android's own LocationManager.
package com.google.android.gms.location

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.Status

object LocationServices {
    val API = Api()
    val SettingsApi = SettingsApi()
    val FusedLocationApi = FusedLocationProviderApi()
}

class SettingsApi {
    fun checkLocationSettings(client: GoogleApiClient, request: LocationSettingsRequest) =
        PendingResult(LocationSettingsResult(Status(LocationSettingsStatusCodes.SUCCESS)))
}

fun interface LocationListener {
    fun onLocationChanged(location: Location)
}

class FusedLocationProviderApi {
    private fun locationManager(client: GoogleApiClient) =
        client.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    fun getLastLocation(client: GoogleApiClient): Location? =
        locationManager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER)

    fun requestLocationUpdates(client: GoogleApiClient, request: LocationRequest, listener: LocationListener) {
        locationManager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0f,
            object : android.location.LocationListener {
                override fun onLocationChanged(location: Location) = listener.onLocationChanged(location)
            }, Looper.getMainLooper())
    }
}

class LocationRequest {
    var interval = 0L
    var fastestInterval = 0L
    var priority = PRIORITY_HIGH_ACCURACY

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
    }
}

class LocationSettingsRequest(val locationRequests: List<LocationRequest>) {
    class Builder {
        private val locationRequests = mutableListOf<LocationRequest>()

        fun addLocationRequest(request: LocationRequest) = apply { locationRequests.add(request) }

        fun build() = LocationSettingsRequest(locationRequests)
    }
}

class LocationSettingsResult(val status: Status)

object LocationSettingsStatusCodes {
    const val SUCCESS = 0
    const val RESOLUTION_REQUIRED = 6
    const val SETTINGS_CHANGE_UNAVAILABLE = 8502
}
