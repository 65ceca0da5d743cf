/*
 * Plain holder for a latitude and longitude pair of doubles.
 */
package com.garvovik.alburuj.ui.main.cart.location

class LocationAddressRequestDto(
        val lat: Double,
        val lng: Double
)
