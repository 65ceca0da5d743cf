/*
 * BasicResponse that carries a typed payload read from the "data" field. Here status defaults to
 * success ("0") rather than "-1".
 */
package com.garvovik.alburuj.network

import com.google.gson.annotations.SerializedName

class DataResponse<T>(
    @SerializedName("data") val dto: T? = null,
    status: String = CommonCodes.BASIC_SUCCESS,
    message: String? = null
) : BasicResponse(status, message)
