/*
 * Order submission payload; every field except uuid may be null, including the product list.
 */
package com.garvovik.alburuj.ui.main.cart

class CartRequestDto(val uuid: String, val products: List<ProductInOrders>?, val deliveryTimeId: Int?, val urgentDelivery: Boolean?, val lat: Double?, val lng: Double?, val phone: String?, val canHandleInsufficient: Boolean?)
