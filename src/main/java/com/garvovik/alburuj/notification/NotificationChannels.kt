/*
 * A mutable list whose only notification channel is DefaultNotificationChannel.
 */
package com.garvovik.alburuj.notification

val notificationChannels = arrayListOf(DefaultNotificationChannel)
