/*
 * Response envelope whose JSON data key holds the OrderDetails, extending BasicResponse.
 */
package com.garvovik.alburuj.ui.main.orders.orderdetails

import com.google.gson.annotations.SerializedName
import com.garvovik.alburuj.network.BasicResponse

class OrderDetailsResponseDto(
        @SerializedName("data")
        val data: OrderDetails
):BasicResponse()
