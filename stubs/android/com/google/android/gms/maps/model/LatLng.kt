// Stand-in for Google Maps' model classes (see maps/SupportMapFragment.kt).
package com.google.android.gms.maps.model

data class LatLng(val latitude: Double, val longitude: Double)

data class CameraPosition(val target: LatLng, val zoom: Float)
