/*
 * Starts the main screen and checks what startup sets up: a subscription to the all_users
 * messaging topic, the default notification channel, five bottom-navigation tabs and the home
 * fragment in the container. Once home data has loaded, the search box uses a typeface other than
 * the default.
 */
package com.garvovik.alburuj

import android.app.NotificationManager
import android.content.Context
import android.graphics.Typeface
import android.widget.TextView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.garvovik.alburuj.ui.main.home.HomeFragment
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : ShopTest() {
    @Test
    fun startsOnHomeWithFontTopicChannelAndFiveTabs() {
        val activity = main()
        assertTrue(FirebaseMessaging.getInstance().topics.contains("all_users"))
        val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertNotNull(notifications.getNotificationChannel("DEFAULT_CHANNEL_ID"))
        assertEquals(5, activity.findViewById<AHBottomNavigation>(R.id.bottom_navigation).itemsCount)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is HomeFragment)
        // The typeface is checked only after home data has loaded.
        activity.waitForText("Fruit")
        val search = activity.findViewById<TextView>(R.id.searchEditText)
        assertNotEquals(Typeface.DEFAULT, search.typeface)
    }
}
