/*
 * Holds a user profile read by Gson. Each property is bound to a JSON key through @SerializedName,
 * so renaming a property does not change the JSON format. userId is read from "id".
 */
package com.garvovik.alburuj.ui.main.profile

import com.google.gson.annotations.SerializedName

class ProfileDto(@SerializedName("id")
                 var userId: Long,
                 @SerializedName("username")
                 val username: String,
                 @SerializedName("fullName")
                 val fullName: String,
                 @SerializedName("phone")
                 val phone: String,
                 @SerializedName("secondPhone")
                 val secondPhone: String,
                 @SerializedName("locationId")
                 val locationId: Int,
                 @SerializedName("locationText")
                 val locationText: String)
