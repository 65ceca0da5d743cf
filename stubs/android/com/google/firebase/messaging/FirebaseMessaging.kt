// Stand-in for Firebase Cloud Messaging, a host service these machines lack: topics are only
// remembered, and a message reaches the app when something hands a RemoteMessage to the service.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

class FirebaseMessaging private constructor() {
    val topics = mutableSetOf<String>()

    fun subscribeToTopic(topic: String) {
        topics.add(topic)
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance() = instance
    }
}

class RemoteMessage(val data: Map<String, String>)

abstract class FirebaseMessagingService : Service() {
    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
