/*
 * Gson model of an offer: id, text and its ProductInOfferDao product.
 */
package com.garvovik.alburuj.ui.main.offers

import com.google.gson.annotations.SerializedName

class OfferInListDao (
    @SerializedName("id")
    val id: Int,

    @SerializedName("text")
    val text: String,

    @SerializedName("product")
    val product: ProductInOfferDao
)
