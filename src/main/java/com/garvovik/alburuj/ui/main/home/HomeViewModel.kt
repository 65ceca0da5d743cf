/*
 * Drives the home screen. It loads a paged product list, the categories and the slider images
 * through networkCall, and publishes the results as LiveData plus one-shot loading and error
 * events. Each product is wrapped in a ProductDao with a flag saying whether it is already in the
 * cart stored by PersistenceManager. Adding or removing an item edits that stored cart, then sends
 * the whole cart to the server under a cart UUID created on the first add. onViewCreated resets
 * paging and loads everything, and getProducts fetches the following pages.
 */
package com.garvovik.alburuj.ui.main.home

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.garvovik.alburuj.R
import com.garvovik.alburuj.network.CommonCodes
import com.garvovik.alburuj.network.NetworkCaller
import com.garvovik.alburuj.network.networkCall
import com.garvovik.alburuj.persistence.PersistenceManager
import com.garvovik.alburuj.ui.main.cart.CartItemDto
import com.garvovik.alburuj.ui.main.cart.CartRequestDto
import com.garvovik.alburuj.ui.main.cart.ProductInOrders
import com.garvovik.alburuj.ui.main.categories.CategoriesRequestDto
import com.garvovik.alburuj.ui.main.categories.CategoryDto
import com.garvovik.alburuj.ui.main.home.products.ProductDao
import com.garvovik.alburuj.ui.main.home.products.ProductDto
import com.garvovik.alburuj.ui.main.home.products.ProductsRequestDto
import com.garvovik.alburuj.utils.SingleLiveEvent
import java.util.Locale
import java.util.UUID

class HomeViewModel(application: Application, private val networkCaller: NetworkCaller, val persistenceManager: PersistenceManager) : AndroidViewModel(application) {

    val showRecentProductsLoading = SingleLiveEvent<Nothing>()
    val hideRecentProductsLoading = SingleLiveEvent<Nothing>()
    val showError = SingleLiveEvent<Int>()

    val showCategoriesLoading = SingleLiveEvent<Nothing>()
    val hideCategoriesLoading = SingleLiveEvent<Nothing>()

    val showAddedItem = SingleLiveEvent<Int>()
    val showRemovedItem = SingleLiveEvent<Int>()

    val resetList = SingleLiveEvent<Nothing>()
    val productsListUpdated = MutableLiveData<Boolean>()
    /**
     * Next page to request: starts at 0 and advances after each successful page fetch.
     */
    var pageNumber = 0
    var isLastPage = false
    var productsList: MutableList<ProductDao> = ArrayList()
    val categoriesList = MutableLiveData<ArrayList<CategoryDto>>()
    val slidersList = MutableLiveData<ArrayList<SliderInListDto>>()

    /**
     * Any device language other than English is sent as "ar", so a French locale also requests
     * Arabic content.
     */
    private val language = if (Locale.getDefault().language == "en") "en" else "ar"

    fun onViewCreated() {
        // Loads only when nothing has been loaded yet, so recreating the view while this ViewModel
        // survives neither refetches nor appends duplicate pages.
        if (productsList.isEmpty()) {
            pageNumber = 0
            isLastPage = false
            resetList.call()
            getRecentProducts()
            getRecentCategories()
            getSliderImages()
        }
    }

    fun getProducts() {
        getRecentProducts()
    }

    private fun getRecentProducts() = networkCall({ showRecentProductsLoading.call() }, { hideRecentProductsLoading.call() }, { showError.value = R.string.no_internet_connection }, { showError.value = R.string.unknown_error_occurred }, onInvalidRequest = { showError.value = R.string.unknown_error_occurred }) {
        val productsRequest = ProductsRequestDto(language, pageNumber, null, null, null)
        val productsResponse = networkCaller.getProducts(productsRequest)
        // The cart flag is computed from the stored cart at fetch time.
        val products = productsResponse.products.products.map { productDto -> ProductDao(productDto, isAddedToCart(productDto)) }
        productsList.addAll(products)
        productsListUpdated.postValue(true)
        hideRecentProductsLoading.call()
        // The page number advances even when the page is empty. For example, if page 3 returns
        // nothing, pageNumber becomes 4 and isLastPage becomes true.
        pageNumber++
        if (products.isEmpty()) isLastPage = true
    }

    fun updateProducts() {
        // Rebuilds every wrapper with a fresh cart flag, so changes made to the cart since the
        // fetch show up. An empty list posts no update.
        val newProductsList = productsList.map { productDao -> ProductDao(productDao.product, isAddedToCart(productDao.product)) } as ArrayList<ProductDao>
        if (newProductsList.isNotEmpty()) {
            productsList = newProductsList
            productsListUpdated.postValue(true)
        }
    }

    private fun isAddedToCart(productDto: ProductDto): Boolean {
        // A null stored cart counts as the product not being in the cart.
        return persistenceManager.cartItems?.any { cartItemDto -> cartItemDto.productId == productDto.id }
                ?: false
    }

    private fun getRecentCategories() = networkCall({ showCategoriesLoading.call() }, { hideCategoriesLoading.call() }, { showError.value = R.string.no_internet_connection }, { showError.value = R.string.unknown_error_occurred }, onInvalidRequest = { showError.value = R.string.unknown_error_occurred }) {
        val listRequest = CategoriesRequestDto(language)
        val listRequestResponse = networkCaller.getCategories(listRequest)

        categoriesList.postValue(listRequestResponse.data.categories)
    }

    private fun getSliderImages() = networkCall({}, {}, { showError.value = R.string.no_internet_connection }, { showError.value = R.string.unknown_error_occurred }, onInvalidRequest = { showError.value = R.string.unknown_error_occurred }) {
        val slidersResponse = networkCaller.getSliderImages()

        // Sliders are posted only on the success status. Any other status leaves slidersList
        // unchanged and shows no error.
        if (slidersResponse.status == CommonCodes.BASIC_SUCCESS)
            slidersList.postValue(slidersResponse.data.sliders)
    }

    fun onAddItemToCartClicked(productDao: ProductDao, index: Int) {
        // Each click appends a separate entry with quantity 1. The last argument is the product's
        // own quantity field.
        val addedProduct = CartItemDto(productDao.product.id, productDao.product.name, productDao.product.price, 1, productDao.product.quantity)
        val cartItems = persistenceManager.cartItems ?: ArrayList()
        cartItems.add(addedProduct)
        // The list is assigned back so the change is stored.
        persistenceManager.cartItems = cartItems

        showAddedItem.postValue(index)
        // The UUID is set before updateCart, because setCartOpen sends nothing while no cart UUID
        // exists.
        if (persistenceManager.cartUUID == null) {
            val cartUUID = UUID.randomUUID().toString()
            persistenceManager.cartUUID = cartUUID
        }
        updateCart()
    }

    fun onRemoveFromCartClicked(productDao: ProductDao, index: Int) {
        val cartItems = persistenceManager.cartItems ?: ArrayList()
        // Only the most recently added entry for this product is removed. If there is no match,
        // the null result removes nothing.
        val removedProduct = cartItems.findLast { cartItemDto -> cartItemDto.productId == productDao.product.id }
        val cartItemsList = persistenceManager.cartItems ?: ArrayList()
        cartItemsList.remove(removedProduct)
        persistenceManager.cartItems = cartItemsList

        showRemovedItem.postValue(index)
        updateCart()
    }

    private fun updateCart() {
        // A null stored cart sends nothing. An empty stored cart still sends an empty product
        // list.
        val productInOrder = persistenceManager.cartItems?.map { cartItemDto -> ProductInOrders(cartItemDto.productId, cartItemDto.quantity) }

        if (productInOrder != null) setCartOpen(productInOrder)
    }

    /**
     * Every callback is empty, so loading and failures of this sync are never shown to the user.
     */
    private fun setCartOpen(products: List<ProductInOrders>) = networkCall({}, {}, {}, {}, onInvalidRequest = {}) {
        val cartUUID = persistenceManager.cartUUID ?: return@networkCall
        val cartRequest = CartRequestDto(cartUUID, products, null, null, null, null, null, true)
        networkCaller.setCartOpen(cartRequest)
    }

}
