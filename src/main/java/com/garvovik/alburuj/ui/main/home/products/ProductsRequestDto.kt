/*
 * Request body for product queries; paging, search term and category filter are optional.
 */
package com.garvovik.alburuj.ui.main.home.products

import com.google.gson.annotations.SerializedName

/**
 * With Gson's default settings, fields left null are not written to the JSON.
 */
class ProductsRequestDto(

        @SerializedName("lan")
    val lan: String,

    @SerializedName("pageNo")
    val pageNo: Int?,

    @SerializedName("pageSize")
    val pageSize: Int?,

    @SerializedName("searchTerm")
    val searchTerm: String?,

    @SerializedName("categories")
    val categories: List<Int>?
)
