/*
 * String code and message text for the insufficient-quantity case in cart responses.
 */
package com.garvovik.alburuj.ui.main.cart

class CartResponseConstants {
    companion object {
        const val INSUFFICIENT_QUANTITY = "2"
        const val INSUFFICIENT_QUANTITY_MSG = "Insufficient Quantity"
    }
}
