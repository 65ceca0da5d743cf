/*
 * Gson-mapped response whose data field holds CartOptions, alongside BasicResponse's fields.
 */
package com.garvovik.alburuj.ui.main.cart

import com.google.gson.annotations.SerializedName
import com.garvovik.alburuj.network.BasicResponse

class CartOptionsResponse(
        @SerializedName("data")
        val data: CartOptions) : BasicResponse()
