package com.garvovik.alburuj.ui.main.version

import com.google.gson.annotations.SerializedName
import com.garvovik.alburuj.network.BasicResponse

/**
 * Builds below minimumCode must update; builds at or below permissiveCode are warned.
 */
class VersionResponseDto(
        @SerializedName("minimumCode") val minimumCode: Int,
        @SerializedName("permissiveCode") val permissiveCode: Int
) : BasicResponse()
