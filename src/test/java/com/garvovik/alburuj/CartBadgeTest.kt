/*
 * Checks the badge on the fourth bottom-navigation tab. It counts cart lines, and after the stored
 * cart is emptied it shows nothing once the activity is paused and resumed.
 */
package com.garvovik.alburuj

import android.widget.TextView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.garvovik.alburuj.ui.main.MainActivity
import org.junit.Test
import org.robolectric.Robolectric

class CartBadgeTest : ShopTest() {
    private fun MainActivity.badge() = findViewById<AHBottomNavigation>(R.id.bottom_navigation).getViewAtPosition(3)
        .findViewById<TextView>(com.aurelhubert.ahbottomnavigation.R.id.bottom_navigation_notification).text.toString()

    @Test
    fun cartTabCountsItemsAndShowsNoneOnceEmptyAgainOnResume() {
        // Two lines with quantities 1 and 3 must give a badge of 2, not 4.
        cart(item(1), item(4, 3))
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { controller.get().badge() == "2" }
        persistence.cartItems = arrayListOf()
        controller.pause().resume()
        waitFor { controller.get().badge() == "" }
    }
}
