/*
 * Turns a picked latitude and longitude into a readable address and hands the result to the UI
 * through observable values. getAddressForLocation records the point, then passes networkCall a
 * request plus handlers that set showLoading to true before and false at the end. Connection
 * failures map to the no-internet string id on showError, and unauthorized or other failures map
 * to the generic error id. A successful lookup posts the address string to locationAddress.
 */
package com.garvovik.alburuj.ui.main.cart.location

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.garvovik.alburuj.R
import com.garvovik.alburuj.network.NetworkCaller
import com.garvovik.alburuj.network.networkCall
import com.garvovik.alburuj.persistence.PersistenceManager
import com.garvovik.alburuj.utils.SingleLiveEvent
import com.garvovik.laflif.ui.location.Location

class LocationPickerViewModel(
        application: Application,
        private val networkCaller: NetworkCaller,
        val persistenceManager: PersistenceManager
) : AndroidViewModel(application) {

    var latLng: Location? = null

    val showLoading = SingleLiveEvent<Boolean>()
    val showError = SingleLiveEvent<Int>()
    val locationAddress = MutableLiveData<String>()

    fun getAddressForLocation(lat: Double, lng: Double) {
        // The point is stored before the request, so latLng keeps the last picked location even
        // when the address lookup fails.
        latLng = Location(lat.toBigDecimal(), lng.toBigDecimal())
        // Unauthorized and unknown errors share one message, so the UI cannot tell them apart.
        networkCall(before = {
            showLoading.value = true
        }, final = {
            showLoading.value = false
        }, onConnectionError = {
            showError.value = R.string.no_internet_connection
        }, onUnauthorized = {
            showError.value = R.string.unknown_error_occurred
        }, onUnknownError = {
            showError.value = R.string.unknown_error_occurred
        }, call = {
            val locationAddressResponse = networkCaller.getLocationAddress(LocationAddressRequestDto(lat, lng))
            locationAddress.postValue(locationAddressResponse.data.address)
        })
    }
}
