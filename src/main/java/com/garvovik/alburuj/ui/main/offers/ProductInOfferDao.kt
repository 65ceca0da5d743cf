package com.garvovik.alburuj.ui.main.offers

/**
 * Pairs an offer product with a mutable cart flag that drives the adapter's add/remove button.
 */
class ProductInOfferDao(
    val product: ProductInOffer,
    var isAddedToCart: Boolean)
