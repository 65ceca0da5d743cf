/*
 * Gson model for the list found under the "categories" JSON key.
 */
package com.garvovik.alburuj.ui.main.categories

import com.google.gson.annotations.SerializedName

class CategoriesList(
        @SerializedName("categories")
        val categories: ArrayList<CategoryDto>
)
