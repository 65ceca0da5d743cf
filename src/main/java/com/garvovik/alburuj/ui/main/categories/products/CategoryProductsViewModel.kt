/*
 * Loads products for a category or a search text from the network and marks each one as in the
 * cart or not, using the cart kept in PersistenceManager. Requests go through networkCall, which
 * gets loading, error and final hooks. Results are posted to productsList as ProductDao wrappers.
 * Adding or removing an item changes the persisted cart first, then posts the row index to the
 * view, then sends the whole cart to the server through setCartOpen. updateProducts recomputes the
 * cart flags for the list already shown.
 */
package com.garvovik.alburuj.ui.main.categories.products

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
import com.garvovik.alburuj.ui.main.categories.CategoryDto
import com.garvovik.alburuj.ui.main.home.products.ProductDao
import com.garvovik.alburuj.ui.main.home.products.ProductDto
import com.garvovik.alburuj.ui.main.home.products.ProductsRequestDto
import com.garvovik.alburuj.utils.SingleLiveEvent
import java.util.Locale
import java.util.UUID

class CategoryProductsViewModel(
    application: Application,
    private val networkCaller: NetworkCaller,
    val persistenceManager: PersistenceManager
) : AndroidViewModel(application) {

    /**
     * Holds the last loaded page only; each load replaces it rather than appending.
     */
    val productsList = MutableLiveData<ArrayList<ProductDao>>()
    val showProductsLoading = SingleLiveEvent<Void>()
    val hideProductsLoading = SingleLiveEvent<Void>()
    /**
     * Carries a string resource id, so the view can resolve the message itself.
     */
    val showError = SingleLiveEvent<Int>()
    /**
     * Carries the row index passed by the caller, not a product id.
     */
    val showAddedItem = SingleLiveEvent<Int>()
    val showRemovedItem = SingleLiveEvent<Int>()
    private val language: String
    init {
        val currentLocale = Locale.getDefault()
        // Any default locale other than English maps to "ar", so French, for example, requests
        // Arabic content.
        language = if (currentLocale.language == "en") "en" else "ar"
    }

    /**
     * If both arguments are non-null, both requests run and each posts to the same productsList.
     * Both always ask for page 0.
     */
    fun onViewCreated(categoryDto: CategoryDto?, searchText: String?, pageNo: Int) {
        categoryDto?.let { getCategoryProducts(it, 0) }
        searchText?.let { searchProducts(it, 0) }
    }

    /**
     * Filters by this one category id; the search field is null.
     */
    fun getCategoryProducts(categoryDto: CategoryDto, pageNo: Int) {
        networkCall(
            before = { showProductsLoading.call() },
            final = {
                hideProductsLoading.call()
            },
            onUnknownError = { showError.value = R.string.unknown_error_occurred },
            onConnectionError = { showError.value = R.string.no_internet_connection },
            onInvalidRequest = { showError.value = R.string.unknown_error_occurred },
            call = {
                val productsResponse = networkCaller.getProducts(
                    ProductsRequestDto(
                        language,
                        pageNo,
                        null,
                        null,
                        arrayListOf(categoryDto.id)
                    )
                )
                productsList.postValue(
                    productsResponse.products.products.map {
                        // The cart flag is read from persistence at mapping time, so later cart
                        // changes need updateProducts to show.
                        ProductDao(
                            it,
                            isAddedToCart(it)
                        )
                    } as ArrayList<ProductDao>
                )
            }
        )
    }

    /**
     * A null cart counts as empty, so every product is then not in the cart. Matching is by
     * product id only.
     */
    private fun isAddedToCart(productDto: ProductDto) =
        (persistenceManager.cartItems ?: ArrayList()).any { it.productId == productDto.id }

    /**
     * Same flow as getCategoryProducts, but filters by search text with no category list.
     */
    fun searchProducts(searchText: String, pageNo: Int) {
        networkCall(
            before = { showProductsLoading.call() },
            final = { hideProductsLoading.call() },
            onUnknownError = { showError.value = R.string.unknown_error_occurred },
            onConnectionError = { showError.value = R.string.no_internet_connection },
            onInvalidRequest = { showError.value = R.string.unknown_error_occurred },
            call = {
                val productsResponse = networkCaller.getProducts(
                    ProductsRequestDto(
                        language,
                        pageNo,
                        null,
                        searchText,
                        null
                    )
                )
                productsList.postValue(
                    productsResponse.products.products.map {
                        ProductDao(
                            it,
                            isAddedToCart(it)
                        )
                    } as ArrayList<ProductDao>
                )
            }
        )
    }

    /**
     * Appends a new entry with quantity 1 each call; it does not check whether the product is
     * already in the cart.
     */
    fun onAddItemToCartClicked(productDao: ProductDao, index: Int) {
        val cartItemDto =
            CartItemDto(
                productDao.product.id,
                productDao.product.name,
                productDao.product.price,
                1,
                productDao.product.quantity
            )
        val cartItemsMutableList = persistenceManager.cartItems ?: ArrayList()
        cartItemsMutableList.add(cartItemDto)
        // The list is written back so the change is persisted before the server update reads
        // cartItems.
        persistenceManager.cartItems = cartItemsMutableList

        showAddedItem.postValue(index)

        // A cart id must exist before updateCart, since setCartOpen sends nothing while cartUUID
        // is null.
        if (persistenceManager.cartUUID == null) {
            persistenceManager.cartUUID = UUID.randomUUID().toString()
        }
        updateCart()
    }

    /**
     * If several entries share the product id, the last one found is removed; if none match,
     * remove gets null and the list is unchanged.
     */
    fun onRemoveFromCartClicked(productDao: ProductDao, index: Int) {
        val cartItemsMutableList = persistenceManager.cartItems ?: ArrayList()

        var itemToRemove: CartItemDto? = null
        cartItemsMutableList.forEach {
            if (it.productId == productDao.product.id) {
                itemToRemove = it
            }
        }
        val cartItems = persistenceManager.cartItems ?: ArrayList()
        cartItems.remove(itemToRemove)
        persistenceManager.cartItems = cartItems

        showRemovedItem.postValue(index)
        updateCart()
    }

    /**
     * A null cart sends no request, but an empty cart still sends an empty product list.
     */
    private fun updateCart() {
        val productsInOrders =
            persistenceManager.cartItems?.map {
                ProductInOrders(
                    it.productId,
                    it.quantity
                )
            }
        if (productsInOrders != null) {
            setCartOpen(productsInOrders)
        }
    }

    /**
     * Every hook is empty, so failures are silent and no loading state is shown. The request
     * carries the full cart and sets the final flag to true.
     */
    private fun setCartOpen(products: List<ProductInOrders>) {
        networkCall(
            before = {

            },
            final = {

            },
            onUnknownError = { },
            onConnectionError = { },
            onInvalidRequest = { },
            call = {
                val cartUUID = persistenceManager.cartUUID
                if (cartUUID != null) {
                    networkCaller.setCartOpen(
                        CartRequestDto(
                            cartUUID,
                            products,
                            null,
                            null,
                            null,
                            null,
                            null,
                            true
                        )
                    )
                }
            }
        )
    }

    fun updateProducts() {
        // Rebuilds the shown list with fresh cart flags; if no list was loaded yet, nothing is
        // posted.
        val listOfProductDao = productsList.value?.map { ProductDao(it.product, isAddedToCart(it.product)) } as? ArrayList<ProductDao>
        if (listOfProductDao != null) {
            productsList.postValue(listOfProductDao)
        }
    }


}
