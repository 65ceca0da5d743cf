/*
 * Gson fills data from the reply's "data" key, on top of the fields BasicResponse declares.
 */
package com.garvovik.alburuj.ui.main.offers

import com.google.gson.annotations.SerializedName
import com.garvovik.alburuj.network.BasicResponse

class OffersResponseDto(
    @SerializedName("data")
    val data: OffersList
) : BasicResponse()
