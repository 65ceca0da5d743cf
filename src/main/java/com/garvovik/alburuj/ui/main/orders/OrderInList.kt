/*
 * Gson model of one order in a list, holding the delivery slot, urgent-delivery flag and charge,
 * coordinates, location text, phone, status and creation time.
 */
package com.garvovik.alburuj.ui.main.orders

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * deliveryTime and urgentDeliveryCharge are nullable, so either may be absent. status is a plain
 * string, so unknown values parse without error.
 */
class OrderInList(
    @SerializedName("id")
    val id: Int,
    @SerializedName("deliveryTime")
    val deliveryTime: DeliveryTimeInResponse?,
    @SerializedName("urgentDelivery")
    val urgentDelivery: Boolean,
    @SerializedName("urgentDeliveryCharge")
    val urgentDeliveryCharge: Double?,
    @SerializedName("lat")
    val lat: Double,
    @SerializedName("lng")
    val lng: Double,
    @SerializedName("locationText")
    val locationText: String,
    @SerializedName("phone")
    val phone: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("addedOn")
    val addedOn: Long
):Serializable
