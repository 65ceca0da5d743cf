/*
 * Gson model of one product as the server sends it, with Java serialization support so the whole
 * object can be written as one value.
 */
package com.garvovik.alburuj.ui.main.home.products

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only offerText and categoryName are nullable, so only those can be absent or null in the JSON;
 * name is the only property that can be changed after creation.
 */
class ProductDto(
    @SerializedName("id")
    val id: Int,

    @SerializedName("name")
    var name: String,

    @SerializedName("imagePath")
    val imagePath: String,

    @SerializedName("country")
    val country: String,

    @SerializedName("expiry")
    val expiry: String,

    @SerializedName("price")
    val price: Double,

    @SerializedName("quantity")
    val quantity: Int,

    @SerializedName("offerText")
    val offerText: String?,

    @SerializedName("categoryId")
    val categoryId: Int,

    @SerializedName("categoryName")
    val categoryName: String?,

    @SerializedName("categoryImageUrl")
    val categoryImageUrl: String

) : Serializable
