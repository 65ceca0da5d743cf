/*
 * String status codes matching BasicResponse.status's String type; BASIC_SUCCESS is also
 * DataResponse's default status.
 */
package com.garvovik.alburuj.network

object CommonCodes {
    const val BASIC_SUCCESS = "0"
    const val UNAUTHENTICATED = "10"
    const val INVALID_REQUEST = "11"
    const val UNKNOWN_ERROR = "12"
    const val NOT_FOUND_ERROR = "13"
    const val OUTDATED_APP = "14"
}
