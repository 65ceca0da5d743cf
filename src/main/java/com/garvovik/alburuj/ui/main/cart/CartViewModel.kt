/*
 * Backs the cart screen, with the cart held in PersistenceManager. Quantity edits and removals are
 * saved there, published again through cartItems and totalPrice, and then sent to the server as an
 * open cart. Confirming an order checks login and inputs, then submits the cart with the access
 * token. A successful submit stores the order number and clears the saved cart. An
 * insufficient-stock reply marks the affected items and reports their allowed quantities. One-shot
 * UI actions go out through SingleLiveEvent fields, and lasting state goes out through
 * MutableLiveData.
 */
package com.garvovik.alburuj.ui.main.cart

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.garvovik.alburuj.R
import com.garvovik.alburuj.network.CommonCodes
import com.garvovik.alburuj.network.NetworkCaller
import com.garvovik.alburuj.network.networkCall
import com.garvovik.alburuj.persistence.PersistenceManager
import com.garvovik.alburuj.utils.SingleLiveEvent
import java.util.Locale

class CartViewModel(application: Application, private val networkCaller: NetworkCaller, val persistenceManager: PersistenceManager) : AndroidViewModel(application) {

    val cartItems: MutableLiveData<ArrayList<CartItemDto>> = MutableLiveData()
    val totalPrice: MutableLiveData<Double> = MutableLiveData()
    /**
     * These events are fired once per action (navigation, dialogs, errors), unlike cartItems,
     * totalPrice and cartOptions, which hold the latest state.
     */
    val showFinalizeOrder: SingleLiveEvent<Void> = SingleLiveEvent()
    val showPlacePicker: SingleLiveEvent<Void> = SingleLiveEvent()
    val showEmptyCart: SingleLiveEvent<Void> = SingleLiveEvent()
    val showLoginEvent: SingleLiveEvent<Void> = SingleLiveEvent()
    val cartOptions: MutableLiveData<CartOptions> = MutableLiveData()
    val showLoading: SingleLiveEvent<Void> = SingleLiveEvent()
    val hideLoading: SingleLiveEvent<Void> = SingleLiveEvent()
    val showOrderSuccess: SingleLiveEvent<String> = SingleLiveEvent()
    val showPaymentOptions: SingleLiveEvent<String> = SingleLiveEvent()
    val showHowToPay: SingleLiveEvent<String> = SingleLiveEvent()
    val showError: SingleLiveEvent<Int> = SingleLiveEvent()
    val insufficientItems: SingleLiveEvent<ArrayList<InsufficientItemsDao>> = SingleLiveEvent()

    /**
     * Any default language other than English is sent as Arabic, so a device set to "fr" requests
     * "ar" cart options.
     */
    private val language = if (Locale.getDefault().language != "en") "ar" else "en"

    /**
     * Set only after a successful submit; until then the payment and how-to-pay handlers do
     * nothing.
     */
    var orderNumber: String? = null

    fun onViewCreated() {
        getCartItems()
    }

    fun onOrderCartClicked() {
        showFinalizeOrder.call()

    }

    fun onSelectLocationClicked() {
        showPlacePicker.call()
    }

    fun onSuccessOrderDismissed() {
        orderNumber?.let { showPaymentOptions.postValue(it) }
    }

    fun onHowToPayClicked() {
        orderNumber?.let { showHowToPay.postValue(it) }
    }

    /**
     * The list is saved first, so the reread in getCartItems and the server sync in updateCart
     * both see the new quantities.
     */
    fun onCartItemQuantityUpdated(newCartItems: ArrayList<CartItemDto>) {
        persistenceManager.cartItems = newCartItems
        getCartItems()
        updateCart()
    }

    /**
     * A null cart is still posted and raises showEmptyCart, but the total is left unchanged
     * because there is no list to sum.
     */
    private fun getCartItems() {
        val cart = persistenceManager.cartItems
        cartItems.postValue(cart)
        if (cart.isNullOrEmpty()) {
            showEmptyCart.call()
        }
        cart?.let { updateCartTotalPrice(it) }
    }

    /**
     * Only cartOptions is updated on success; failures surface as showError string resources, with
     * no loading events.
     */
    fun getCartOptions() {
        networkCall(
            before = { },
            final = { },
            onConnectionError = { showError.value = R.string.no_internet_connection },
            onUnknownError = { showError.value = R.string.unknown_error_occurred },
            onUnauthorized = { showError.value = R.string.unknown_error_occurred },
            call = {
                val response = networkCaller.getCartOptions(CartOptionsRequest(language))
                cartOptions.postValue(response.data)
            }
        )
    }

    /**
     * Removes only the first matching item, and the break leaves the loop right after the removal,
     * before the iterator can move on over the changed list. An unknown productId saves the cart
     * unchanged and still syncs it.
     */
    fun onRemoveFromCartClicked(productId: Int) {
        val cart = persistenceManager.cartItems ?: arrayListOf()
        for (cartItem in cart) {
            if (cartItem.productId == productId) {
                cart.remove(cartItem)
                break
            }
        }
        persistenceManager.cartItems = cart
        // When the last item is removed, cartItems and totalPrice keep their old values; only the
        // empty-cart event fires.
        if (cart.isEmpty()) {
            showEmptyCart.call()
        } else {
            cartItems.value = cart
            updateCartTotalPrice(cart)
        }
        updateCart()
    }

    /**
     * Sums price times quantity for each item: prices 3.5×2 and 1.0×1 give 8.0. Uses value, not
     * postValue, so the total is set at once.
     */
    private fun updateCartTotalPrice(items: ArrayList<CartItemDto>) {
        var totalPrice = 0.0
        for (item in items) {
            totalPrice += item.productPrice * item.quantity
        }
        this.totalPrice.value = totalPrice
    }

    fun onConfirmOrderClicked(deliveryTimeId: Int?, isUrgentDelivery: Boolean?, latitude: Double?, longitude: Double?, phoneNumber: String) {
        Log.d("cartFragment","onConfirmOrderClicked")
        if (persistenceManager.isLoggedIn) {
            Log.d("cartFragment","isLoggedIn")

            // A delivery time is required even for urgent delivery.
            if (deliveryTimeId == null) {
                showError.postValue(R.string.select_delivery_time)
                return
            }

            // Passes if either the phone or either coordinate is present.
            if (phoneNumber.isEmpty() && latitude == null && longitude == null) {
                showError.postValue(R.string.please_write_phone_or_location)
                return
            }

            // Urgent delivery sends no time id. Otherwise the id is looked up by deliveryTimeId in
            // the loaded cart options, and it is null if those options have not arrived.
            val selectedUrgentTimeId = if (isUrgentDelivery == true) null else cartOptions.value?.deliveryTimes?.get(deliveryTimeId)?.id
            val cart = persistenceManager.cartItems?.map { ProductInOrders(it.productId, it.quantity) }
            // Without a cart UUID, the method stops with no error shown.
            val cartUUIDNotNull = persistenceManager.cartUUID ?: return

            val cartRequest = CartRequestDto(cartUUIDNotNull, cart, selectedUrgentTimeId?.toInt(), isUrgentDelivery, latitude, longitude, phoneNumber, true)

            submitCart(cartRequest)
        } else {
            Log.d("cartFragment","isNOTLoggedIn")

            showLoginEvent.call()
        }
    }

    /**
     * Sends the current cart as open. Nothing is sent when no cart is stored.
     */
    private fun updateCart() {
        val cart = persistenceManager.cartItems?.map { ProductInOrders(it.productId, it.quantity) }
        if (cart != null) {
            setCartOpen(cart)
        }
    }

    /**
     * All failures are ignored, and a missing UUID ends the call before any request is made.
     */
    private fun setCartOpen(products: List<ProductInOrders>) {
        networkCall(
            before = { },
            final = { },
            onConnectionError = { },
            onUnknownError = { },
            onUnauthorized = { },
            call = {
                val uuid = persistenceManager.cartUUID ?: return@networkCall
                val cartRequestDto = CartRequestDto(uuid, products, null, null, null, null, null, true)
                networkCaller.setCartOpen(cartRequestDto)
            }
        )
    }

    /**
     * showLoading and hideLoading bracket the request whatever its outcome.
     */
    private fun submitCart(cartRequestDto: CartRequestDto) {
        networkCall(
            before = { showLoading.call() },
            final = { hideLoading.call() },
            onConnectionError = { showError.value = R.string.no_internet_connection },
            onUnknownError = { showError.value = R.string.unknown_error_occurred },
            onUnauthorized = { showError.value = R.string.unknown_error_occurred },
            call = {
                val token = persistenceManager.accessToken

                val response = networkCaller.submitCart(token, cartRequestDto)
                if (response.status == CommonCodes.BASIC_SUCCESS) {
                    // Both the cart and its UUID are cleared only on success, so failed submits
                    // keep the cart for retry.
                    orderNumber = response.data.orderNo
                    showOrderSuccess.postValue(response.data.orderNo)
                    persistenceManager.cartItems = null
                    persistenceManager.cartUUID = null
                }
                else if (response.status == CartResponseConstants.INSUFFICIENT_QUANTITY){
                    var insufficientItemList:ArrayList<InsufficientItemsDao> = arrayListOf()
                    // Only logged; "****" is printed when the reply lists no remaining quantities.
                    var id:String = response.data.remainingQuantities?.get(0)?.productId?.toString()?:"****"
                    Log.e("Log", id)
                    val cart = persistenceManager.cartItems

                    // Each reported product that is also in the cart is flagged isExceeded and
                    // listed with its maximum allowed quantity. Reported products that are not in
                    // the cart are skipped.
                    response.data.remainingQuantities?.let { quantities ->

                        for(quantity in quantities) {
                            if (cart != null) {
                                for (product in cart) {
                                    if (product.productId == quantity.productId) {
                                        product.isExceeded = true
                                        insufficientItemList.add(InsufficientItemsDao(product.productId,product.productName,quantity.maxAllowedQuantity))
                                    }
                                }
                            }
                        }
                    }

                    // Saving the flagged list keeps the isExceeded marks for later reads, and
                    // reposting lets the list show them.
                    persistenceManager.cartItems = cart
                    cartItems.postValue(persistenceManager.cartItems)
                    insufficientItems.postValue(insufficientItemList)
                }
                else {
                    showError.postValue(R.string.unknown_error_occurred)
                }
            })
    }

}
