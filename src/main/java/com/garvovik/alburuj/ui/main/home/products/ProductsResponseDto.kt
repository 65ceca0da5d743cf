/*
 * Response whose "data" object is read into the products property as a ProductsList.
 */
package com.garvovik.alburuj.ui.main.home.products

import com.google.gson.annotations.SerializedName
import com.garvovik.alburuj.network.BasicResponse

class ProductsResponseDto(
    @SerializedName("data")
    val products: ProductsList
) : BasicResponse()
