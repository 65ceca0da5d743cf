@file:JvmName("DefaultNotificationChannelKt")

package com.garvovik.alburuj.notification

/**
 * JvmName fixes the class name Java callers use for this list.
 */
val notificationChannels = arrayListOf(DefaultNotificationChannel)
