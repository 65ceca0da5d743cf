package com.garvovik.alburuj

import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class PersistenceManagerTest : ShopTest() {
    private fun cartUpdated(time: DateTime) = app.getSharedPreferences("PassengerSharedPreferences", 0).edit()
        .putLong("CART_ITEMS_LAST_UPDATED", time.millis).commit()

    @Test
    fun cartIsKeptForAMonth() {
        cart(item(1), item(2))
        cartUpdated(DateTime().minusMonths(1).plusDays(1))
        assertEquals(listOf(1, 2), persistence.cartItems!!.map { it.productId })
        cartUpdated(DateTime().minusMonths(1).minusDays(1))
        assertNull(persistence.cartItems)
    }

    @Test
    fun deleteAllKeepsTheBaseUrlAndTheCachedUsername() {
        logIn()
        cart(item(1))
        persistence.cachedLoggedInUsername = "sara@example.com"
        persistence.deleteAll()
        assertEquals(backend.url, persistence.baseUrl)
        assertEquals("sara@example.com", persistence.cachedLoggedInUsername)
        assertFalse(persistence.isLoggedIn)
        assertEquals("", persistence.accessToken)
        assertNull(persistence.cartItems)
    }
}
