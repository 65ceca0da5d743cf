/*
 * Gson-mapped result of submitting a cart: the order number and an optional list of remaining
 * quantities per product.
 */
package com.garvovik.alburuj.ui.main.cart

import com.google.gson.annotations.SerializedName
import com.garvovik.alburuj.network.BasicResponse

class SubmitCartResponse(
        @SerializedName("orderNo")
        val orderNo: String,
        @SerializedName("remainingQuantities")
        val remainingQuantities: List<InsufficientProductQuantity>?
) : BasicResponse()
