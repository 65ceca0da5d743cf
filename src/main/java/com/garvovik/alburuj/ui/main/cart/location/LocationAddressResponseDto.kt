/*
 * Gson response whose "data" key holds an AddressResponse, alongside BasicResponse's fields.
 */
package com.garvovik.alburuj.ui.main.cart.location

import com.google.gson.annotations.SerializedName
import com.garvovik.alburuj.network.BasicResponse

class LocationAddressResponseDto(
        @SerializedName("data") val data: AddressResponse
): BasicResponse()
