/*
 * Keeps app settings and session data in one private SharedPreferences file, exposed as read-write
 * properties. Every setter writes through the single editor created in init and calls apply(), and
 * every getter reads straight from the preferences. The cart is stored as Gson JSON beside a
 * last-updated timestamp, and the cart getter gives null once that timestamp is over a month old.
 * deleteAll wipes the file but writes the base URL and cached username back.
 */
package com.garvovik.alburuj.persistence

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.garvovik.alburuj.ui.main.cart.CartItemDto
import java.util.Date
import org.joda.time.DateTime

class PersistenceManager(context: Context) {
    private val sharedPreferences: SharedPreferences

    @SuppressLint("CommitPrefEdits")
    private val editor: SharedPreferences.Editor

    /**
     * Both values are read before the clear and written back after it, so this order is what keeps
     * them.
     */
    fun deleteAll() {
        // Keep base url
        // Keep cached logged in username
        val baseUrl = baseUrl
        val cachedLoggedInUsername = cachedLoggedInUsername
        // The clear and the two writes that follow each go through the shared editor with their
        // own apply().
        editor.clear().apply()
        this.baseUrl = baseUrl
        this.cachedLoggedInUsername = cachedLoggedInUsername
    }

    var isLoggedIn: Boolean
        get() = sharedPreferences.getBoolean(LOGIN_STATE, false)
        set(state) {
            editor.putBoolean(LOGIN_STATE, state).apply()
        }
    var accessToken: String
        get() = sharedPreferences.getString(ACCESS_TOKEN, NO_TOKEN)!!
        set(accessToken) {
            editor.putString(ACCESS_TOKEN, accessToken).apply()
        }
    var baseUrl: String
        get() = sharedPreferences.getString(BASE_URL_NAME, BASE_URL)!!
        set(baseUrl) {
            editor.putString(BASE_URL_NAME, baseUrl).apply()
        }

    var cartUUID: String?
        get() = sharedPreferences.getString(CART_UUID, null)
        set(cartUUID) {
            editor.putString(CART_UUID, cartUUID).apply()
        }

    var cachedLoggedInUsername: String
        get() = sharedPreferences.getString(CACHED_LOGGED_IN_USERNAME, "")!!
        set(cachedLoggedInUsername) {
            editor.putString(CACHED_LOGGED_IN_USERNAME, cachedLoggedInUsername).apply()
        }

    /**
     * Zero stands for "unset": writing null stores 0, and reading 0 gives null.
     */
    private var cartItemLastUpdated: Date?
        get(){
            val time = sharedPreferences.getLong(CART_ITEMS_LAST_UPDATED, 0)
            return if(time == 0L) null else Date(time)
        }
        set(value) {
            editor.putLong(CART_ITEMS_LAST_UPDATED, value?.time ?: 0 ).apply()
        }

    var cartItems: ArrayList<CartItemDto>?
        get() {
            // For example, if the cart was saved 40 days ago, its timestamp is before this date
            // and the getter returns null. The stored JSON is left in place.
            val aMonthAgo = DateTime().minusMonths(1).toDate()
            if(cartItemLastUpdated != null && cartItemLastUpdated!!.before(aMonthAgo)){
                return null
            } else {
                // With no timestamp yet, the first read stamps the current time, so the one-month
                // limit counts from then.
                if(cartItemLastUpdated == null){
                    cartItemLastUpdated = Date()
                }
                // Do nothing and continue
            }
            val json = sharedPreferences.getString(CART_ITEMS, "")
            // No stored JSON means no cart. Otherwise the JSON is parsed back into a list of
            // CartItemDto.
            return if (json == "") null else Gson().fromJson<ArrayList<CartItemDto>?>(json,  object : TypeToken<List<CartItemDto?>?>() {}.type)
        }
        set(cartItems) {
            val json = Gson().toJson(cartItems)
            editor.putString(CART_ITEMS, json).apply()
            // Each write renews the timestamp, so the expiry runs from the last save.
            cartItemLastUpdated = Date()
        }

    companion object {
        private const val PREFS_NAME = "PassengerSharedPreferences"
        private const val LOGIN_STATE = "LOGIN_STATE"
        private const val CART_UUID = "CART_UUID"
        private const val ACCESS_TOKEN = "ACCESS_TOKEN"
        private const val BASE_URL_NAME = "BASE_URL_NAME"
        private const val CART_ITEMS = "CART_ITEMS"
        private const val CART_ITEMS_LAST_UPDATED = "CART_ITEMS_LAST_UPDATED"
        private const val CACHED_LOGGED_IN_USERNAME = "CACHED_LOGGED_IN_USERNAME"
        private const val NO_TOKEN = ""

        const val BASE_URL = "https://backend.example:8020/"
    }

    init {
        // The editor is created once here and shared by all setters.
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        editor = sharedPreferences.edit()
    }
}
