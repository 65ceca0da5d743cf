/*
 * Gson model for one category; Serializable, so it can travel in bundles.
 */
package com.garvovik.alburuj.ui.main.categories

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CategoryDto(
        @SerializedName("id")
        val id: Int,
        @SerializedName("name")
        val name: String,
        @SerializedName("imagePath")
        val imagePath: String
):Serializable
