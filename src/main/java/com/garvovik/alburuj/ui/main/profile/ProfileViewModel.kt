/*
 * Backs the profile screen, exposing its results to the view through LiveData and one-shot events
 * the view observes. On view creation it requests the profile (only when the persisted login flag
 * is set) and, separately, the user id. Both requests go through networkCall with the same loading
 * and error callbacks, so any failure reaches the view as a string resource id on showError.
 * Sharing needs userId, which only loadUserId stores; logout resets the persisted credentials and
 * emits logoutEvent.
 */
package com.garvovik.alburuj.ui.main.profile

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.garvovik.alburuj.R
import com.garvovik.alburuj.network.NetworkCaller
import com.garvovik.alburuj.network.networkCall
import com.garvovik.alburuj.persistence.PersistenceManager
import com.garvovik.alburuj.utils.SingleLiveEvent
import java.util.Locale

class ProfileViewModel(
    application: Application,
    private val networkCaller: NetworkCaller,
    val persistenceManager: PersistenceManager
) : AndroidViewModel(application) {
    val profile = MutableLiveData<ProfileResponseDto>()
    val showError = SingleLiveEvent<Int>()
    val showLoading = SingleLiveEvent<Nothing>()
    val hideLoading = SingleLiveEvent<Nothing>()
    /**
     * Stays null until loadUserId's call block assigns it from the server response.
     */
    var userId: Long? = null
    val showNotLoggedIn = SingleLiveEvent<Nothing>()
    val showShareButton = SingleLiveEvent<Nothing>()
    val showShareOptions = SingleLiveEvent<Long>()
    val logoutEvent = SingleLiveEvent<Nothing>()

    /**
     * Any locale other than English maps to Arabic, so a French device sends "ar" in the profile
     * request.
     */
    private val language: String = if (Locale.getDefault().language != "en") "ar" else "en"

    fun onViewCreated() {
        loadProfile()
        loadUserId()
    }

    fun onShareButtonClicked() {
        // While userId is still null, the elvis return exits and no share event is posted.
        showShareOptions.postValue(userId ?: return)
    }

    private fun loadProfile() {
        // When logged out, no request is made and the view is only told to show its not-logged-in
        // state.
        if (persistenceManager.isLoggedIn) {
            networkCall(
                before = { showLoading.call() },
                final = { hideLoading.call() },
                onConnectionError = { showError.value = R.string.no_internet_connection },
                onUnknownError = { showError.value = R.string.unknown_error_occurred },
                onInvalidRequest = { showError.value = R.string.unknown_error_occurred },
                call = {
                    val requestDto = ProfileRequestDto(language)
                    val profileResponseDto = networkCaller.getProfile(requestDto)

                    profile.postValue(profileResponseDto)

                    hideLoading.call()
                }
            )
        } else {
            showNotLoggedIn.call()
        }
    }

    private fun loadUserId() {
        // Runs whether or not the user is logged in.
        networkCall(
            before = { showLoading.call() },
            final = { hideLoading.call() },
            onConnectionError = { showError.value = R.string.no_internet_connection },
            onUnknownError = { showError.value = R.string.unknown_error_occurred },
            onInvalidRequest = { showError.value = R.string.unknown_error_occurred },
            call = {
                val responseDto = networkCaller.getUserId()
                userId = responseDto.data.userId
                showShareButton.call()
            }
        )

    }

    fun onLogoutButtonClicked() {
        // Clears the login flag and the stored access token before notifying the view.
        persistenceManager.isLoggedIn = false
        persistenceManager.accessToken = ""
        logoutEvent.call()
    }
}
