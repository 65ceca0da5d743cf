/*
 * One ordered line, a product id with its quantity, used in CartRequestDto's products.
 */
package com.garvovik.alburuj.ui.main.cart

class ProductInOrders(val id: Int, val quantity: Int)
