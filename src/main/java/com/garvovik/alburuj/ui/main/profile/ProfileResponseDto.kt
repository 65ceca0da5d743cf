package com.garvovik.alburuj.ui.main.profile

import com.google.gson.annotations.SerializedName
import com.garvovik.alburuj.network.BasicResponse

/**
 * Gson maps the JSON key "data" to date; other fields come from BasicResponse.
 */
class ProfileResponseDto(@SerializedName("data") val date: ProfileDto) : BasicResponse()
