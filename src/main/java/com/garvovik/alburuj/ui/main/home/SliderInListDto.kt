/*
 * Gson model for one slider entry: its id and image path.
 */
package com.garvovik.alburuj.ui.main.home

import com.google.gson.annotations.SerializedName

class SliderInListDto (

    @SerializedName("id")
    val id: Int,

    @SerializedName("imagePath")
    val imagePath: String
)
