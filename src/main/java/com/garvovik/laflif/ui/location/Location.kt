package com.garvovik.laflif.ui.location

import java.math.BigDecimal

/**
 * A picked point: made from BigDecimals, kept and read as doubles.
 */
class Location(latitude: BigDecimal, longitude: BigDecimal) {
    val latitude = latitude.toDouble()
    val longitude = longitude.toDouble()
}
