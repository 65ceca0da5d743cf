/*
 * Holds one cart row: product, unit price, chosen quantity, stock limit and a flag that turns the
 * name red.
 */
package com.garvovik.alburuj.ui.main.cart

data class CartItemDto(val productId: Int,
                       val productName: String,
                       val productPrice: Double,
                       var quantity: Int,
                       var allowedQuantity: Int,
                       var isExceeded: Boolean = false)
