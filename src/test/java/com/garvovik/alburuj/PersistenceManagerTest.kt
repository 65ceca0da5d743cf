/*
 * Checks that the stored cart expires a month after its last update, by writing the
 * CART_ITEMS_LAST_UPDATED time straight into shared preferences. One day short of a month keeps
 * both items; one day over makes cartItems null.
 */
package com.garvovik.alburuj

import org.joda.time.DateTime
import org.junit.Assert.assertEquals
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
}
