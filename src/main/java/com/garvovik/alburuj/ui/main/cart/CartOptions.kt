/*
 * Gson-mapped cart settings: a list of delivery times, plus an urgent charge and urgent switch
 * that may be null.
 */
package com.garvovik.alburuj.ui.main.cart

import com.google.gson.annotations.SerializedName

class CartOptions(
        @SerializedName("deliveryTimes")
        val deliveryTimes: ArrayList<DeliveryTimes>,
        @SerializedName("urgentCharge")
        val urgentCharge: Double?,
        @SerializedName("isUrgentEnabled")
        val isUrgentEnabled: Boolean?)
