/*
 * Gson model holding the single address string read from the "address" key.
 */
package com.garvovik.alburuj.ui.main.cart.location

import com.google.gson.annotations.SerializedName

class AddressResponse(@SerializedName("address") val address: String)
