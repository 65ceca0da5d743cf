package com.garvovik.alburuj.ui.main.orders

import java.io.Serializable

/**
 * A delivery slot id with its display text, Serializable so OrderInList can serialize it.
 */
class DeliveryTimeInResponse(
    val id: Int,
    val text:String
) : Serializable
