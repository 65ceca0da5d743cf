/*
 * Gson wrapper mapping the JSON key "sliders" to a list of slider entries.
 */
package com.garvovik.alburuj.ui.main.home

import com.google.gson.annotations.SerializedName

class Sliders (

        @SerializedName("sliders")
    val sliders: ArrayList<SliderInListDto>
)
