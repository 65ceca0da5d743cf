/*
 * Gson model of an order's details: each field is read from the JSON key in its SerializedName,
 * and the type extends BasicResponse. The discount fields are var so the screen can round the
 * discount in place.
 */
package com.garvovik.alburuj.ui.main.orders.orderdetails

import com.google.gson.annotations.SerializedName
import com.garvovik.alburuj.network.BasicResponse
import java.math.BigDecimal

class OrderDetails(
        @SerializedName("total")
        val total: BigDecimal,
        @SerializedName("isPaidOnline")
        var isPaidOnline: Boolean,
        @SerializedName("onlinePaymentDiscount")
        var onlinePaymentDiscount: BigDecimal,
        @SerializedName("onlinePaymentProvider")
        var onlinePaymentProvider: String?,
        @SerializedName("orderNo")
        val orderNumber: String?,
        @SerializedName("products")
        val products: List<ProductInOrderList>

) : BasicResponse()
