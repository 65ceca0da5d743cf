/*
 * Gson maps the "data" object to an OrdersList, alongside the fields that BasicResponse adds.
 */
package com.garvovik.alburuj.ui.main.orders

import com.google.gson.annotations.SerializedName
import com.garvovik.alburuj.network.BasicResponse

class OrdersResponseDto(@SerializedName("data")
                        val orders: OrdersList) :BasicResponse()
