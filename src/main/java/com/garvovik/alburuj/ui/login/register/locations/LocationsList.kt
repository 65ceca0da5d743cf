/*
 * Wraps the list of locations deserialized from the JSON field "locations".
 */
package com.garvovik.alburuj.ui.login.register.locations

import com.google.gson.annotations.SerializedName

class LocationsList(
        @SerializedName("locations")
        val locations: List<LocationInListDto>
)
