/*
 * Same JSON shape as OfferInListDao, with the product typed as ProductInOffer.
 */
package com.garvovik.alburuj.ui.main.offers

import com.google.gson.annotations.SerializedName

class OfferInListDto (

        @SerializedName("id")
    val id: Int,

    @SerializedName("text")
    val text: String,

    @SerializedName("product")
    val product: ProductInOffer
)
