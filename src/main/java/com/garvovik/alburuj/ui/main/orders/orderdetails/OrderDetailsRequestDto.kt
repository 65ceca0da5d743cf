/*
 * Request payload holding an order id and a nullable lan value.
 */
package com.garvovik.alburuj.ui.main.orders.orderdetails

class OrderDetailsRequestDto(
        val id: Int,
        val lan: String?
)
