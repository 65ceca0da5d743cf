/*
 * Fetches the user's orders and exposes them to the screen. onViewCreated starts one request
 * through networkCall, whose before and final handlers fire the showLoading and hideLoading
 * events. Its connection, unknown and invalid-request handlers send a string resource id through
 * showError. The orders list from a successful response is posted to ordersList.
 */
package com.garvovik.alburuj.ui.main.orders

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.garvovik.alburuj.R
import com.garvovik.alburuj.network.NetworkCaller
import com.garvovik.alburuj.network.networkCall
import com.garvovik.alburuj.persistence.PersistenceManager
import com.garvovik.alburuj.utils.SingleLiveEvent
import java.util.Locale

class OrdersViewModel(
    application: Application,
    private val networkCaller: NetworkCaller,
    val persistenceManager: PersistenceManager
) : AndroidViewModel(application) {

    val ordersList = MutableLiveData<List<OrderInList>>()

    /**
     * Only an "en" device locale is sent as "en"; every other locale, French for example, is sent
     * as "ar".
     */
    private val language = if (Locale.getDefault().language == "en") {
        "en"
    } else {
        "ar"
    }

    val showError = SingleLiveEvent<Int>()
    val showLoading = SingleLiveEvent<Void>()
    val hideLoading = SingleLiveEvent<Void>()

    fun onViewCreated() {
        getOrders()
    }

    private fun getOrders() {
        // The request names all four statuses and leaves its last two fields null.
        networkCall(before = {
            showLoading.call()
        }, final = {
            hideLoading.call()
        }, onConnectionError = {
            showError.value = R.string.no_internet_connection
        }, onUnknownError = {
            showError.value = R.string.unknown_error_occurred
        }, onInvalidRequest = {
            showError.value = R.string.unknown_error_occurred
        }, call = {
            val ordersRequestDto = OrdersRequestDto(
                language,
                arrayListOf(OrderStatus.CANCELLED, OrderStatus.COMPLETED, OrderStatus.PENDING, OrderStatus.PROCESSING),
                null,
                null
            )
            val ordersResponse = networkCaller.getOrders(ordersRequestDto)
            ordersList.postValue(ordersResponse.orders.orders)
        })
    }

    private fun duplicateOrder() {
        persistenceManager.cartItems
    }
}
