/*
 * Gson model for a list of orders.
 */
package com.garvovik.alburuj.ui.main.orders

import com.google.gson.annotations.SerializedName

/**
 * Filled from the JSON key "orders".
 */
class OrdersList(@SerializedName("orders")
                 val orders: List<OrderInList>)
