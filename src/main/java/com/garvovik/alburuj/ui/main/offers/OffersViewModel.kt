/*
 * Loads discounted products page by page from the network into an in-memory list, marking each
 * product as in the cart or not by checking the persisted cart items, and signals the UI through
 * one-shot events plus a list-updated flag. Adding or removing an item edits the persisted cart
 * list and then sends the whole cart to the server under a persisted cart UUID. onViewCreated
 * starts loading only when the list is empty, later getOfferProducts calls append the next page
 * using pageNumber, and updateProducts recomputes the in-cart flags on pages already loaded.
 */
package com.garvovik.alburuj.ui.main.offers

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.garvovik.alburuj.R
import com.garvovik.alburuj.network.NetworkCaller
import com.garvovik.alburuj.network.networkCall
import com.garvovik.alburuj.persistence.PersistenceManager
import com.garvovik.alburuj.ui.main.cart.CartItemDto
import com.garvovik.alburuj.ui.main.cart.CartRequestDto
import com.garvovik.alburuj.ui.main.cart.ProductInOrders
import com.garvovik.alburuj.utils.SingleLiveEvent
import java.util.Locale
import java.util.UUID

class OffersViewModel(
    application: Application,
    val networkCaller: NetworkCaller,
    val persistenceManager: PersistenceManager
) : AndroidViewModel(
    application
) {
    val resetList = SingleLiveEvent<Void>()

    val showLoading = SingleLiveEvent<Void>()
    val hideLoading = SingleLiveEvent<Void>()
    val showError = SingleLiveEvent<Int>()
    val showAddedItem = SingleLiveEvent<Int>()
    val showRemovedItem = SingleLiveEvent<Int>()

    var pageNumber = 0
    var isLastPage = false
    var productsList = mutableListOf<OfferInListDao>()
    val productsListUpdated = MutableLiveData<Boolean>()

    /**
     * Any device language other than "en" is sent as "ar", so "fr" becomes "ar".
     */
    private val language: String =
        if (Locale.getDefault().language == "en") "en" else "ar"

    /**
     * Returning to the view with pages already loaded keeps them; otherwise paging is reset and
     * the shown list cleared before page 0 is fetched.
     */
    fun onViewCreated() {
        if (productsList.isNotEmpty())
            return
        pageNumber = 0
        isLastPage = false
        resetList.call()
        getOfferProducts()
    }

    fun getOfferProducts() {
        networkCall(
            before = {
                showLoading.call()
            },
            final = {
                hideLoading.call()
            },
            onConnectionError = {
                showError.setValue(
                    R.string.no_internet_connection
                )
            },
            onUnknownError = {
                showError.setValue(
                    R.string.unknown_error_occurred
                )
            },
            onInvalidRequest = {
                showError.setValue(
                    R.string.unknown_error_occurred
                )
            }
        ) {
            // Requests the page at the current pageNumber; the third request field is passed as
            // null.
            val productsResponse =
                networkCaller.getOffers(
                    dto = OffersRequestDto(
                        language,
                        pageNumber,
                        null
                    )
                )
            val productsInList = productsResponse.data.offers.map {
                OfferInListDao(
                    it.id,
                    it.text,
                    ProductInOfferDao(it.product,isAddedToCart(it.product))
                )
            }
            // An empty page marks the end of the data, and pageNumber advances only after a
            // non-empty page, so after pages 0 and 1 both return items it is 2.
            if (productsInList.isEmpty()) {
                isLastPage = true
            } else {
                productsList.addAll(productsInList)
                // postValue can be called from any thread, unlike the event calls above.
                productsListUpdated.postValue(true)
                pageNumber++
            }
            hideLoading.call()
        }
    }

    /**
     * Rebuilds every entry with a fresh in-cart flag read from the persisted cart, so flags follow
     * cart changes made after a page was loaded.
     */
    fun updateProducts(){
        val newList = productsList.map{
            OfferInListDao(
                id = it.id,
                text = it.text,
                product = ProductInOfferDao(it.product.product,isAddedToCart(productDto = it.product.product))
            )
        } as ArrayList<OfferInListDao>
        // An empty list leaves productsList as it is and posts no update.
        if (newList.isNotEmpty()) {
            productsList = newList
            productsListUpdated.postValue(true)
        }

    }

    /**
     * Each click stores a separate entry with quantity 1, so two clicks on one product give two
     * entries rather than one entry of quantity 2; allowedQuantity carries the product's own
     * quantity.
     */
    fun onAddItemToCartClicked(productDao: ProductInOfferDao, index: Int){
        val cartItem = CartItemDto(
            productId = productDao.product.id,
            productName = productDao.product.name,
            productPrice = productDao.product.price,
            quantity = 1,
            allowedQuantity = productDao.product.quantity
        )
        val cartList = persistenceManager.cartItems ?: arrayListOf()
        cartList.add(cartItem)
        // Reassigning the property is what stores the updated list.
        persistenceManager.cartItems = cartList
        showAddedItem.postValue(index)
        // The cart UUID is created on the first add and reused afterwards, so every later sync
        // targets the same cart.
        if (persistenceManager.cartUUID == null){
            persistenceManager.cartUUID = UUID.randomUUID().toString()
        }
        updateCart()
    }

    /**
     * Removes at most one entry per click, the last one with this product id; when no entry
     * matches, the list stays unchanged apart from being stored again.
     */
    fun onRemoveFromCartClicked(productDao: ProductInOfferDao, index: Int){
        val cartList = persistenceManager.cartItems ?: arrayListOf()
        val cartItem = cartList.lastOrNull { it.productId == productDao.product.id }

        val list = persistenceManager.cartItems ?: arrayListOf()
        list.remove(cartItem)
        persistenceManager.cartItems = list
        showRemovedItem.postValue(index)
        updateCart()
    }

    /**
     * Turns persisted entries into id and quantity pairs; nothing is sent when cartItems is null,
     * but an empty list is still sent.
     */
    private fun updateCart() {
        val products = persistenceManager.cartItems?.map { item ->
            ProductInOrders(
                id = item.productId,
                quantity = item.quantity
            )
        }
        if (products != null) {
            setCartOpen(products)
        }

    }

    /**
     * Every callback is empty, so failures here never reach the UI; without a cart UUID the block
     * returns before any request is made.
     */
    private fun setCartOpen(products: List<ProductInOrders>) {
        networkCall(
            before = {

            },
            final = {

            },
            onConnectionError = {

            },
            onUnknownError = {

            },
            onInvalidRequest = {

            }
        ) {
            networkCaller.setCartOpen(
                dto = CartRequestDto(
                    persistenceManager.cartUUID ?: return@networkCall,
                    products,
                    null,
                    null,
                    null,
                    null,
                    null,
                    true
                ))
        }
    }


    /**
     * True when any persisted entry shares the product id; false when there are no stored cart
     * items.
     */
    private fun isAddedToCart(productDto: ProductInOffer): Boolean{
        return persistenceManager.cartItems?.firstOrNull { it.productId == productDto.id } != null

    }
}
