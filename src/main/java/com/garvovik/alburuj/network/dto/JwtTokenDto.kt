package com.garvovik.alburuj.network.dto

import com.google.gson.annotations.SerializedName

/**
 * The access token that oauth/token returns under "data".
 */
class JwtTokenDto(
        @SerializedName("token") val token: String
)
