/*
 * Keeps a shopping cart stored in PersistenceManager in step with a product screen and pushes each
 * change to the server. Screen actions read the stored cartItems list, change it, write it back
 * and fire one-shot events for the UI. They then call updateCart, which maps the entries to
 * ProductInOrders and sends them through networkCall with every handler left empty. A request goes
 * out only once a cart UUID is stored, and onAddToCartClicked creates that UUID the first time it
 * runs.
 */
package com.garvovik.alburuj.ui.main.products

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.garvovik.alburuj.network.NetworkCaller
import com.garvovik.alburuj.network.networkCall
import com.garvovik.alburuj.persistence.PersistenceManager
import com.garvovik.alburuj.ui.main.cart.CartItemDto
import com.garvovik.alburuj.ui.main.cart.CartRequestDto
import com.garvovik.alburuj.ui.main.cart.ProductInOrders
import com.garvovik.alburuj.ui.main.home.products.ProductDao
import com.garvovik.alburuj.ui.main.home.products.ProductDto
import com.garvovik.alburuj.utils.SingleLiveEvent
import java.util.UUID

class ProductViewModel(
        application: Application,
        private val networkCaller: NetworkCaller,
        val persistenceManager: PersistenceManager
) : AndroidViewModel(application) {
    val showItemAddedToCart = SingleLiveEvent<Void>()
    val showExceededQuantityError = SingleLiveEvent<Void>()
    val updateItemsCountDisplay = SingleLiveEvent<Int>()
    val showItemRemovedFromCart = SingleLiveEvent<Void>()
    val showRemoveFromCart = SingleLiveEvent<Void>()

    /**
     * Must be set by the screen before onCartItemQuantityUpdated can add its product to the cart;
     * while null, quantity changes only touch existing entries.
     */
    var productDao: ProductDao? = null
    val showCartItemQty = MutableLiveData<Int>()
    val showCartItemsCount = MutableLiveData<Int>()


    fun onViewCreated(productDto: ProductDto) {
        // Every stored entry whose id matches this product fires the remove-from-cart event and
        // reports that entry's quantity.
        val items = persistenceManager.cartItems ?: ArrayList()
        items.forEach {
            if (it.productId == productDto.id) {
                showRemoveFromCart.call()
                showCartItemQty.value = it.quantity
            }
        }
        getCartItemsCount()
    }

    fun onAddToCartClicked(productDto: ProductDto, itemCount: Int) {
        val item = CartItemDto(productDto.id, productDto.name, productDto.price, itemCount, productDto.quantity)
        val items = persistenceManager.cartItems ?: ArrayList()
        // The new entry is appended without looking for an existing entry with the same product
        // id.
        items.add(item)
        persistenceManager.cartItems = items
        showItemAddedToCart.call()
        // The UUID is created once and reused, so later updates keep addressing the same server
        // cart.
        if (persistenceManager.cartUUID == null) {
            val cartUUID = UUID.randomUUID().toString()
            persistenceManager.cartUUID = cartUUID
        }
        updateCart()
    }

    fun onRemoveFromCartClicked(productDto: ProductDto, itemCount: Int) {
        val item = CartItemDto(productDto.id, productDto.name, productDto.price, itemCount, productDto.quantity)
        persistenceManager.cartItems?.forEach {
            if (it.productId == productDto.id) {
                // Copies the stored quantity into the built item, so it carries the same quantity
                // as the entry it is meant to match.
                item.quantity = it.quantity
            }
        }
        val items = persistenceManager.cartItems ?: ArrayList()
        // The list's remove matches by equality, so only an entry equal to the built item is
        // dropped.
        items.remove(item)
        persistenceManager.cartItems = items
        showItemRemovedFromCart.call()
        updateCart()
    }

    fun onCartItemQuantityUpdated(productId: Int, updatedQty: Int) {
        val items = persistenceManager.cartItems ?: ArrayList()
        items.forEach {
            if (it.productId == productId) {
                // Quantities below 1 are clamped, for example 0 becomes 1 both in storage and in
                // the posted display count.
                if (updatedQty < 1) {
                    it.quantity = 1
                } else {
                    it.quantity = updatedQty
                }
            }
        }

        persistenceManager.cartItems = items
        if (updatedQty < 1) {
            updateItemsCountDisplay.postValue(1)

        } else {

            val productToBeAdded = productDao?.product

            if (productToBeAdded != null && !isAddedToCart(productDao)) {
                // Here setCartOpen runs once from onAddToCartClicked and again from the updateCart
                // call below.
                onAddToCartClicked(productToBeAdded, updatedQty)
            }
            updateItemsCountDisplay.postValue(updatedQty)

        }
        updateCart()
    }

    private fun updateCart() {
        val products = persistenceManager.cartItems?.map { ProductInOrders(it.productId, it.quantity) }
        products?.let { setCartOpen(it) }
    }

    private fun getCartItemsCount() {
        // Posts the number of entries, not the summed quantities, and posts null when no list is
        // stored.
        showCartItemsCount.postValue(persistenceManager.cartItems?.size)
    }

    private fun setCartOpen(products: List<ProductInOrders>) {
        networkCall(
                before = {},
                final = {},
                onUnauthorized = {},
                onConnectionError = {},
                onUnknownError = {},
                call = {
                    persistenceManager.cartUUID?.let {
                        // Runs inside the call, and no request is sent while no cart UUID
                        // is stored. The cart is marked open with the full current item list.
                        networkCaller.setCartOpen(CartRequestDto(it, products, null, null, null, null, null, true))
                    }

                }
        )
    }

    private fun isAddedToCart(productDao: ProductDao?): Boolean {
        persistenceManager.cartItems?.let {
            it.forEach {
                // Compares against the product held by productDao, so this returns false whenever
                // productDao or its product is null.
                if (it.productId == productDao?.product?.id) {
                    return true
                }
            }
        }
        return false
    }
}
