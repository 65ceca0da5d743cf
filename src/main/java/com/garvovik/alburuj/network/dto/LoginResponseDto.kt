/*
 * Gson model of the login response, holding the user's full name and phone.
 */
package com.garvovik.alburuj.network.dto

import com.google.gson.annotations.SerializedName

class LoginResponseDto(
        @SerializedName("fullName") val fullName: String,
        @SerializedName("phone") val phone: String
)
