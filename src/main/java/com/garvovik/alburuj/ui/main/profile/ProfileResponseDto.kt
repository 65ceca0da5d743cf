package com.garvovik.alburuj.ui.main.profile

import com.google.gson.annotations.SerializedName
import com.garvovik.alburuj.network.BasicResponse

/**
 * The profile arrives under the JSON key "data"; other fields come from BasicResponse.
 */
class ProfileResponseDto(@SerializedName("data") val data: ProfileDto) : BasicResponse()
