/*
 * Pairs a product with a mutable in-cart flag; both parts are Serializable.
 */
package com.garvovik.alburuj.ui.main.home.products

import java.io.Serializable

class ProductDao(
    val product: ProductDto,
    var isAddedToCart: Boolean
) : Serializable
