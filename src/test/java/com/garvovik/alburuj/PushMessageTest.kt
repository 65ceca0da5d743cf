/*
 * Feeds data messages straight into the app's Firebase messaging service and inspects what the
 * notification manager received. Two messages with a title and body leave one notification on the
 * default channel. Its content intent opens the notification screen showing the second message. A
 * message without a body posts nothing.
 */
package com.garvovik.alburuj

import android.app.NotificationManager
import android.content.Context
import com.garvovik.alburuj.notification.AppFirebaseMessagingService
import com.garvovik.alburuj.notification.NotificationActivity
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PushMessageTest : ShopTest() {
    @Test
    fun messageIsNotifiedAndOpensWithItsTitleAndBody() {
        val service = Robolectric.setupService(AppFirebaseMessagingService::class.java)
        service.onMessageReceived(RemoteMessage(mapOf("title" to "Fresh mangoes", "body" to "Just arrived")))
        service.onMessageReceived(RemoteMessage(mapOf("title" to "Dates", "body" to "Two for one")))
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Two messages, yet only one notification, and it carries the later message's text.
        val notification = notifications.allNotifications.single()
        assertEquals("DEFAULT_CHANNEL_ID", notification.channelId)
        // savedIntent is the intent inside the notification's PendingIntent; launching it stands
        // for tapping the notification.
        val opened = shadowOf(notification.contentIntent).savedIntent
        val screen = launch(NotificationActivity::class.java, opened)
        assertTrue(screen.texts().containsAll(listOf("Dates", "Two for one")))
    }

    @Test
    fun messageWithoutBodyPostsNothing() {
        val service = Robolectric.setupService(AppFirebaseMessagingService::class.java)
        service.onMessageReceived(RemoteMessage(mapOf("title" to "Fresh mangoes")))
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertEquals(0, notifications.allNotifications.size)
    }
}
