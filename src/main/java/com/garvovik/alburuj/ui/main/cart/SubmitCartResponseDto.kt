/*
 * Gson-mapped envelope whose data field holds SubmitCartResponse, alongside BasicResponse's
 * fields.
 */
package com.garvovik.alburuj.ui.main.cart

import com.google.gson.annotations.SerializedName
import com.garvovik.alburuj.network.BasicResponse

class SubmitCartResponseDto(
        @SerializedName("data")
        val data: SubmitCartResponse
) : BasicResponse()
