package com.garvovik.alburuj.ui.main.orders.orderdetails

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * One ordered item of OrderDetails, with the product's current price and available quantity.
 */
class ProductInOrderList(
        @SerializedName("id")
        val id: Int,
        @SerializedName("name")
        val name: String,
        @SerializedName("currentPricePerItem")
        val currentPricePerItem: BigDecimal,
        @SerializedName("quantity")
        val quantity: BigDecimal,
        @SerializedName("currentAvailableQuantity")
        val currentAvailableQuantity: BigDecimal
)
