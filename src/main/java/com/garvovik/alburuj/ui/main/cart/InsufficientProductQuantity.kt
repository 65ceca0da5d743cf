/*
 * Gson-mapped pair of a product id and its maxAllowedQuantity, as listed under
 * remainingQuantities.
 */
package com.garvovik.alburuj.ui.main.cart

import com.google.gson.annotations.SerializedName

class InsufficientProductQuantity(
        @SerializedName("productId")
        val productId: Int,
        @SerializedName("maxAllowedQuantity")
        val maxAllowedQuantity: Int
)
