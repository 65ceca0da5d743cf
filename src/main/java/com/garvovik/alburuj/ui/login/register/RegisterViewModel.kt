/*
 * Drives the registration screen. When the view is created it loads a list of locations, then
 * checks the form locally, registers the user, fetches an access token and stores it with a
 * logged-in flag. Results reach the UI through LiveData and single-fire events: isDataLoading
 * covers each network call, showError carries a string resource id, and separate events trigger
 * the login, terms and success navigation. The chosen location is matched by its text against
 * locationsList, so a registration can only pass that check after getLocations has posted data.
 */
package com.garvovik.alburuj.ui.login.register

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.garvovik.alburuj.R
import com.garvovik.alburuj.network.CommonCodes
import com.garvovik.alburuj.network.NetworkCaller
import com.garvovik.alburuj.network.UnknownErrorException
import com.garvovik.alburuj.network.networkCall
import com.garvovik.alburuj.persistence.PersistenceManager
import com.garvovik.alburuj.ui.login.register.locations.LocationInListDto
import com.garvovik.alburuj.ui.login.register.locations.LocationsRequestDto
import com.garvovik.alburuj.utils.SingleLiveEvent
import com.garvovik.alburuj.utils.dispatch
import java.util.Locale

class RegisterViewModel(application: Application, private val networkCaller: NetworkCaller, private val persistenceManager: PersistenceManager) : AndroidViewModel(application) {
    /**
     * Any device language other than English falls back to "ar"; the value is sent with the
     * locations request.
     */
    private val language: String = if (Locale.getDefault().language == "en") "en" else "ar"

    val isDataLoading = MutableLiveData<Boolean>()
    val loginClickedEvent = SingleLiveEvent<Void?>()
    val registeredSuccessfullyEvent = SingleLiveEvent<Void?>()
    val showError = SingleLiveEvent<Int?>()
    val showTermsActivity = SingleLiveEvent<Void?>()
    val locationsList = MutableLiveData<List<LocationInListDto>?>()

    /**
     * Clears the loading flag before getLocations, whose before hook sets it to true again.
     */
    fun onViewCreated() {
        isDataLoading.value = false
        getLocations()
    }

    /**
     * All failure handlers are empty, so a failed load shows no message and leaves locationsList
     * without data; a later registration then stops at the location check.
     */
    private fun getLocations() {
        networkCall(
                before = { isDataLoading.value = true },
                final = { isDataLoading.value = false },
                onConnectionError = { },
                onUnknownError = { },
                onInvalidRequest = { },
                call = {
                    val response = networkCaller.getLocations(LocationsRequestDto(language))
                    locationsList.postValue(response.data.locations)
                },
        )
    }

    fun onLoginTextViewClicked() {
        dispatch(loginClickedEvent)
    }

    /**
     * Checks run in order and each stops with a single outcome: empty fields (email is not
     * checked), password mismatch, phone format, location choice, then terms agreement. The
     * network call starts only when all of them pass.
     */
    fun onRegisterButtonClicked(name: String, email: String, phone: String, locationName: String, locationSelectedIndex: Int, password: String, confirmPassword: String, isAgreed: Boolean) {
        if (anyFieldEmpty(name, phone, password, confirmPassword)) {
            showError.value = R.string.fill_all_fields
            return
        } else if (password != confirmPassword) {
            showError.value = R.string.passwords_not_matching
            return
        }

        val validPhoneNumber = getValidPhoneNumber(phone)
        if (validPhoneNumber == null) {
            onPhoneInvalid()
            return
        }

        // Index 0 is treated as no location having been chosen.
        if (locationSelectedIndex == 0) {
            showError.value = R.string.please_select_location
            return
        }

        // first throws NoSuchElementException when no item's text equals locationName, so this
        // null check only catches a list that has no value yet.
        val location = locationsList.value?.first { it.text == locationName }
        if (location == null) {
            showError.value = R.string.please_select_location
            return
        }

        // Missing agreement opens the terms screen instead of showing an error.
        if (!isAgreed) {
            showTermsActivity.call()
            return
        }

        networkCall(
                before = { isDataLoading.value = true },
                final = { isDataLoading.value = false },
                onConnectionError = { showError.value = R.string.no_internet_connection },
                onUnknownError = { showError.value = R.string.unknown_error_occurred },
                onInvalidRequest = { showError.value = R.string.unknown_error_occurred },
                call = {
                    val response = networkCaller.register(RegisterRequestDto(email.trim(), password, name.trim(), validPhoneNumber, location.id))
                    if (response.status != CommonCodes.BASIC_SUCCESS) {
                        // Registration was rejected, so the token fetch and the stored login state
                        // are skipped.
                        handleRegistrationErrorCases(response.status)
                        return@networkCall
                    }

                    val responseTokenDto = networkCaller.getToken(validPhoneNumber, password)
                    val accessToken = responseTokenDto.dto?.token ?: throw UnknownErrorException()
                    persistenceManager.accessToken = accessToken
                    persistenceManager.isLoggedIn = true
                    onRegisteredSuccessfully()
                },
        )
    }

    private fun anyFieldEmpty(name: String, phone: String, password: String, confirmPassword: String): Boolean {
        return (name.isEmpty() || phone.isEmpty() || password.isEmpty() || confirmPassword.isEmpty())
    }

    /**
     * Maps known rejection statuses to messages; any other status throws UnknownErrorException.
     */
    private fun handleRegistrationErrorCases(status: String) {
        when (status) {
            RegisterCodes.USER_EXIST -> onUserExist()
            RegisterCodes.PHONE_EXIST -> onPhoneExist()
            RegisterCodes.WRONG_PHONE -> onPhoneInvalid()
            else -> throw UnknownErrorException()
        }
    }

    private fun onRegisteredSuccessfully() {
        dispatch(registeredSuccessfullyEvent)
    }

    /**
     * These handlers use postValue, unlike the checks in onRegisterButtonClicked, because they are
     * also reached from inside the network call block.
     */
    private fun onPhoneInvalid() {
        showError.postValue(R.string.enter_valid_phone)
    }

    private fun onPhoneExist() {
        showError.postValue(R.string.phone_exist)
    }

    private fun onUserExist() {
        showError.postValue(R.string.email_exist)
    }


    // Normalizes a local or international number to the "249..." form, or returns null if it is not valid.
    private fun getValidPhoneNumber(phone: String): String? {
        val phoneTrimmed = phone.trim()
        // Every accepted form yields a 12-character string starting with "249"; the remaining
        // characters are not checked for being digits.
        val validPhone: String? = when (phoneTrimmed.length) {
            // A bare nine-digit number gets the prefix, e.g. "912345678" becomes "249912345678".
            9 -> {
                if (phoneTrimmed.startsWith("0"))
                    null
                else
                    "249" + phoneTrimmed
            }
            // A single leading zero is replaced by the prefix, e.g. "0912345678" becomes
            // "249912345678"; "00" at the start is rejected.
            10 -> {
                if (phoneTrimmed.startsWith("0")) {
                    if (phoneTrimmed[1] == '0')
                        null
                    else
                        "249" + phoneTrimmed.trimStart('0')
                } else
                    null
            }
            12 -> {
                if (phoneTrimmed.startsWith("249"))
                    phoneTrimmed
                else
                    null
            }
            // "+249912345678" becomes "249912345678".
            13 -> {
                if (phoneTrimmed.startsWith("+249"))
                    phoneTrimmed.trimStart('+')
                else
                    null
            }
            // trimStart removes both leading zeros and stops at the "2", e.g. "00249912345678"
            // becomes "249912345678".
            14 -> {
                if (phoneTrimmed.startsWith("00249"))
                    phoneTrimmed.trimStart('0')
                else
                    null
            }
            else -> null
        }
        return validPhone
    }


}
