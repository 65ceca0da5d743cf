/*
 * Gson target for a response whose "offers" field holds the offer list.
 */
package com.garvovik.alburuj.ui.main.offers

import com.google.gson.annotations.SerializedName

class OffersList(
    @SerializedName("offers")
    val offers: ArrayList<OfferInListDto>
)
