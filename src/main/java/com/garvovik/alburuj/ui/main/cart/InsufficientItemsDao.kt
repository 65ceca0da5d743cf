/*
 * Plain holder pairing a product's id and name with its maximum allowed quantity.
 */
package com.garvovik.alburuj.ui.main.cart

class InsufficientItemsDao(val productId: Int, val productName: String, val maxAllowedQuantity: Int)
