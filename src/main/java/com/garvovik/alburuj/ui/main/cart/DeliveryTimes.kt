/*
 * One delivery time option: a string id and its display text, mapped by Gson.
 */
package com.garvovik.alburuj.ui.main.cart

import com.google.gson.annotations.SerializedName

class DeliveryTimes(@SerializedName("id")
                    val id: String,
                    @SerializedName("text")
                    val text: String)
