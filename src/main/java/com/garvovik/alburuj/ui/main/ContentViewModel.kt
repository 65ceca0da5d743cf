/*
 * Drives the main screen's startup checks through one-shot events that the UI observes.
 * onViewCreated first reads the persisted cart to set or clear the cart badge, then asks the
 * server for version codes and compares them with this build's code. The two version checks are
 * independent, so a single response can trigger both update events.
 */
package com.garvovik.alburuj.ui.main

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel

import com.garvovik.alburuj.network.NetworkCaller
import com.garvovik.alburuj.network.networkCall
import com.garvovik.alburuj.persistence.PersistenceManager
import com.garvovik.alburuj.utils.SingleLiveEvent

class ContentViewModel(
        application: Application,
        private val networkCaller: NetworkCaller,
        val persistenceManager: PersistenceManager
) : AndroidViewModel(application) {

    val showUpdateWarningEvent = SingleLiveEvent<Void>()
    val showStickyUpdateEvent = SingleLiveEvent<Void>()

    val showCartNotificationBadgeEvent = SingleLiveEvent<Int>()
    val removeCartNotificationBadgeEvent = SingleLiveEvent<Void>()

    // Version code of this build, compared with the server's minimum and permissive codes
    private val versionCode: Int = 18

    fun onViewCreated() {
        checkCartItems()
        checkAppVersion()
    }

    private fun checkAppVersion() {
        // Failures reported through onUnknownError are only logged.
        networkCall(onUnknownError = {
            Log.e("r", "Error")
        }) {
            val versionResponse = networkCaller.checkVersionCode()
            // Strict comparison for the sticky update but inclusive for the warning: with
            // minimumCode 19 and permissiveCode 18, a build at 18 gets both events.
            if (versionCode < versionResponse.minimumCode) {
                showStickyUpdateEvent.call()
            }
            if (versionCode <= versionResponse.permissiveCode) {
                showUpdateWarningEvent.call()
            }
        }
    }

    fun checkCartItems() {
        // An empty list passes both checks, so a count of 0 is posted and then the remove event
        // fires.
        persistenceManager.cartItems?.run {
            showCartNotificationBadgeEvent.postValue(size)
        }

        val cartItems = persistenceManager.cartItems
        if (cartItems == null || cartItems.isEmpty()) {
            removeCartNotificationBadgeEvent.call()
        }
    }
}
