/*
 * Gson body for a register request; each property is serialized under the key in its
 * SerializedName, so renaming a property keeps the JSON key.
 */
package com.garvovik.alburuj.ui.login.register

import com.google.gson.annotations.SerializedName

class RegisterRequestDto(
    @SerializedName("username") val username: String,
    @SerializedName("password") val password: String,

    @SerializedName("fullName") val fullName: String,
    @SerializedName("phone") val phone: String,
    @SerializedName("locationId") val locationId: Int
)
