/*
 * Holds a messaging topic name and two message-code strings as constants.
 */
package com.garvovik.alburuj.notification

object Constants {
    const val USERS_TOPIC = "users"
    const val BROADCAST_MESSAGE = "20"
    const val BASE_URL_CHANGED = "10"
}
