package com.garvovik.laflif.ui.location

import java.math.BigDecimal

/**
 * A picked point, kept from the BigDecimals it was made of and read back as doubles.
 */
class Location(latitude: BigDecimal, longitude: BigDecimal) {
    val latitude = latitude.toDouble()
    val longitude = longitude.toDouble()
}
