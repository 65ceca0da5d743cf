// Stand-in for Google Play services' location API, a host service these machines lack: the
// settings check answers SUCCESS while Android's GPS provider is enabled, RESOLUTION_REQUIRED
// otherwise, and the fused location comes from Android's own LocationManager, read only with the
// location permission granted.
package com.google.android.gms.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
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

private fun locationManager(client: GoogleApiClient) =
    client.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

class SettingsApi {
    /**
     * The request is ignored and only the GPS provider's on/off state picks the status, whereas
     * Play services judges what the request's location requests need.
     */
    fun checkLocationSettings(client: GoogleApiClient, request: LocationSettingsRequest) = PendingResult(
        LocationSettingsResult(Status(if (locationManager(client).isProviderEnabled(LocationManager.GPS_PROVIDER))
            LocationSettingsStatusCodes.SUCCESS else LocationSettingsStatusCodes.RESOLUTION_REQUIRED)))
}

fun interface LocationListener {
    fun onLocationChanged(location: Location)
}

class FusedLocationProviderApi {
    fun getLastLocation(client: GoogleApiClient): Location? {
        if (client.context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            throw SecurityException("no location permission")
        return locationManager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER)
    }

    /**
     * Only the interval reaches LocationManager, and updates come from GPS alone; fastestInterval
     * and priority are ignored, unlike Play services.
     */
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

class LocationSettingsRequest {
    class Builder {
        fun addLocationRequest(request: LocationRequest) = this

        fun build() = LocationSettingsRequest()
    }
}

class LocationSettingsResult(val status: Status)

object LocationSettingsStatusCodes {
    const val SUCCESS = 0
    const val RESOLUTION_REQUIRED = 6
    const val SETTINGS_CHANGE_UNAVAILABLE = 8502
}
