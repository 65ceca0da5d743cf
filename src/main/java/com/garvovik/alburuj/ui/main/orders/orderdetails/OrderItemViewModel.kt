/*
 * Loads one order's details from the network into observable LiveData, copies that order's
 * products into the locally stored cart, and asks the server to cancel an order. Requests run
 * through networkCall, whose callbacks raise the loading and error one-shot events, with errors
 * given as string resource ids. duplicateOrder reads the current LiveData value, so it depends on
 * getOrderDetails having posted data first.
 */
package com.garvovik.alburuj.ui.main.orders.orderdetails

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.garvovik.alburuj.R
import com.garvovik.alburuj.network.CommonCodes
import com.garvovik.alburuj.network.NetworkCaller
import com.garvovik.alburuj.network.networkCall
import com.garvovik.alburuj.persistence.PersistenceManager
import com.garvovik.alburuj.ui.main.cart.CartItemDto
import com.garvovik.alburuj.utils.SingleLiveEvent
import java.util.Locale
import java.util.UUID

class OrderItemViewModel(application: Application, private val networkCaller: NetworkCaller,
                         val persistenceManager: PersistenceManager
) : AndroidViewModel(application) {

    private val orderDetails = MutableLiveData<OrderDetails?>()
    val showError = SingleLiveEvent<Int?>()
    val showLoading = SingleLiveEvent<Void>()
    val hideLoading = SingleLiveEvent<Void>()
    val showOrderDuplicated = SingleLiveEvent<Void>()
    val showOrderCancelled = SingleLiveEvent<Void>()
    /**
     * Any default language other than English maps to Arabic, so a French locale, for example,
     * requests "ar".
     */
    private val language = if (Locale.getDefault().language != "en") "ar" else "en"

    fun getOrderDetails(): MutableLiveData<OrderDetails?> {
        return orderDetails
    }

    fun onViewCreated(orderId: Int) {
        getOrderDetails(orderId)
    }

    private fun getOrderDetails(orderId: Int) {

        networkCall({
            showLoading.call()
        }, {
            hideLoading.call()
        }, {
            showError.value = R.string.no_internet_connection
        }, {
            showError.value = R.string.unknown_error_occurred
        }, {

        }, {
            showError.value = R.string.unknown_error_occurred
        }) {
            val request = OrderDetailsRequestDto(orderId, language)
            val response = networkCaller.getOrderDetails(request)

            // postValue lets the result be set from whichever thread runs this block, and a null
            // data value is posted as well.
            orderDetails.postValue(response.data)
        }
    }

    fun duplicateOrder() {

        // New products are appended after any stored cart entries, and an entry for the same
        // product is not merged.
        var cartItems = persistenceManager.cartItems ?: arrayListOf()

        // If details have not loaded yet, nothing is added, but the cart is still saved and the
        // duplicated event still fires.
        orderDetails.value?.products?.forEach {
            // The re-ordered quantity is capped at what is currently available
            cartItems.add(CartItemDto(it.id,
                    it.name,
                    it.currentPricePerItem.toDouble(),
                    it.quantity.min(it.currentAvailableQuantity).toInt(),
                    it.currentAvailableQuantity.toInt(),
                    false))
        }

        persistenceManager.cartItems = cartItems
        // A cart that already has an id keeps it, and only a cart without one gets a new random
        // id.
        if (persistenceManager.cartUUID == null) {
            persistenceManager.cartUUID = UUID.randomUUID().toString()
        }

        showOrderDuplicated.call()

    }

    fun onCancelOrder(orderId: Int) {
        networkCall({
            showLoading.call()
        }, {
            hideLoading.call()
        }, {
            showError.value = R.string.no_internet_connection
        }, {
            showError.value = R.string.unknown_error_occurred
        }, {

        }, {
            showError.value = R.string.unknown_error_occurred
        }) {
            val request = CancelOrderRequestDto(orderId)
            val response = networkCaller.cancelOrder(request)

            // Any status other than BASIC_SUCCESS is shown as an order that cannot be cancelled,
            // not as a generic error.
            if(response.status == CommonCodes.BASIC_SUCCESS) {
                showOrderCancelled.call()
            } else {
                showError.postValue(R.string.order_cannot_be_cancelled)
            }
        }
    }
}
