/*
 * Turns incoming Firebase data messages into a system notification that opens NotificationActivity
 * with the message's title and body. A message is shown only when its data payload carries both
 * "title" and "body". Messages with only a notification payload, or missing either key, produce
 * nothing here.
 */
package com.garvovik.alburuj.notification

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.garvovik.alburuj.R
import org.jetbrains.anko.intentFor

class AppFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        val title = remoteMessage.data?.get("title")
        val body = remoteMessage.data?.get("body")

        if (title != null && body != null) {
            val intent = intentFor<NotificationActivity>("title" to title, "body" to body)
            // The activity is launched from a service context with no task of its own, so Android
            // requires NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            showNotificationWithIntent(title, body, intent)
        }
    }

    /**
     * The request code is always 0 for the same activity, so the PendingIntent matches the
     * previous one and has its extras overwritten.
     */
    private fun showNotificationWithIntent(title: String, messageBody: String, intent: Intent, id: Int = 5) {
        // FLAG_ONE_SHOT lets this pending intent fire only once; FLAG_UPDATE_CURRENT gives it the latest extras.
        val pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT)
        val notificationBuilder = NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setChannelId(DefaultNotificationChannel.channelId)
        val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // With the default id of 5, each new message replaces the notification already showing
        // instead of adding another.
        notificationManager.notify(id, notificationBuilder.build())
    }
}
