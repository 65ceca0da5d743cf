/*
 * Singleton channel whose name and description come from string resources, with a fixed id that
 * notifications are tagged with.
 */
package com.garvovik.alburuj.notification

import com.garvovik.alburuj.R

object DefaultNotificationChannel
    : AbstractNotificationChannel(R.string.default_notification_channel,
        R.string.default_notification_channel_desc) {

    override fun getChannelId(): String = "DEFAULT_CHANNEL_ID"
}
