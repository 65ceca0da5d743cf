/*
 * Common Gson-mapped response envelope; status defaults to "-1" and message may be null.
 */
package com.garvovik.alburuj.network

import com.google.gson.annotations.SerializedName

open class BasicResponse(
    @SerializedName("status") var status: String = "-1",
    @SerializedName("msg") var message: String? = null
)
