/*
 * Request object that carries only the lan value for cart options.
 */
package com.garvovik.alburuj.ui.main.cart

class CartOptionsRequest(val lan: String)
