/*
 * Response whose "data" field carries the locations list, on top of BasicResponse's shared fields.
 */
package com.garvovik.alburuj.ui.login.register.locations

import com.google.gson.annotations.SerializedName
import com.garvovik.alburuj.network.BasicResponse

class LocationsResponseDto(
        @SerializedName("data")
        val data: LocationsList
) : BasicResponse()
