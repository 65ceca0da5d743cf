/*
 * Response whose "data" object carries the sliders list, alongside the BasicResponse fields.
 */
package com.garvovik.alburuj.ui.main.home

import com.google.gson.annotations.SerializedName
import com.garvovik.alburuj.network.BasicResponse

class SlidersResponse(
    @SerializedName("data")
    val data: Sliders
) : BasicResponse()
