/*
 * Gson model of one product inside an offer, each field read from the JSON key of the same name.
 * The adapter loads imagePath as-is when it starts with http and otherwise prefixes the image
 * server base.
 */
package com.garvovik.alburuj.ui.main.offers

import com.google.gson.annotations.SerializedName

class ProductInOffer(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("imagePath")
    val imagePath: String,
    @SerializedName("country")
    val country: String,
    @SerializedName("expiry")
    val expiry: String,
    @SerializedName("price")
    val price: Double,
    @SerializedName("quantity")
    val quantity: Int
)
