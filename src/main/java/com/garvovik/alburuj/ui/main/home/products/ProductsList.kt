/*
 * Holds the product array that Gson reads from the JSON key "products".
 */
package com.garvovik.alburuj.ui.main.home.products

class ProductsList(
    val products: ArrayList<ProductDto>
)
