/*
 * Categories response whose "data" key holds a CategoriesList, plus BasicResponse's fields.
 */
package com.garvovik.alburuj.ui.main.categories

import com.google.gson.annotations.SerializedName
import com.garvovik.alburuj.network.BasicResponse

class CategoriesResponseDto(
        @SerializedName("data")
        val data: CategoriesList
):BasicResponse()
