/*
 * Gives the rest of the app one suspend method per backend operation, so callers never touch the
 * Retrofit-style MainApi directly. Each method builds the call on api and immediately runs it with
 * executeCall, handing back the parsed DTO as the result. The methods share no state and can be
 * called in any order. persistenceManager is kept as a field but none of these methods read it.
 * Authentication is handled per call: getToken sends Basic credentials, submitCart passes an
 * explicit auth string, and every other request relies on whatever headers the HTTP client adds,
 * such as AuthInterceptor's bearer token.
 */
package com.garvovik.alburuj.network

import com.garvovik.alburuj.network.dto.JwtTokenDto
import com.garvovik.alburuj.network.dto.LoginResponseDto
import com.garvovik.alburuj.persistence.PersistenceManager
import com.garvovik.alburuj.ui.login.register.RegisterRequestDto
import com.garvovik.alburuj.ui.login.register.locations.LocationsRequestDto
import com.garvovik.alburuj.ui.login.register.locations.LocationsResponseDto
import com.garvovik.alburuj.ui.main.cart.CartOptionsRequest
import com.garvovik.alburuj.ui.main.cart.CartOptionsResponse
import com.garvovik.alburuj.ui.main.cart.CartRequestDto
import com.garvovik.alburuj.ui.main.cart.SubmitCartResponseDto
import com.garvovik.alburuj.ui.main.cart.location.LocationAddressRequestDto
import com.garvovik.alburuj.ui.main.cart.location.LocationAddressResponseDto
import com.garvovik.alburuj.ui.main.categories.CategoriesRequestDto
import com.garvovik.alburuj.ui.main.categories.CategoriesResponseDto
import com.garvovik.alburuj.ui.main.home.SlidersResponse
import com.garvovik.alburuj.ui.main.home.products.ProductsRequestDto
import com.garvovik.alburuj.ui.main.home.products.ProductsResponseDto
import com.garvovik.alburuj.ui.main.offers.OffersRequestDto
import com.garvovik.alburuj.ui.main.offers.OffersResponseDto
import com.garvovik.alburuj.ui.main.orders.OrdersRequestDto
import com.garvovik.alburuj.ui.main.orders.OrdersResponseDto
import com.garvovik.alburuj.ui.main.orders.orderdetails.CancelOrderRequestDto
import com.garvovik.alburuj.ui.main.orders.orderdetails.OrderDetailsRequestDto
import com.garvovik.alburuj.ui.main.orders.orderdetails.OrderDetailsResponseDto
import com.garvovik.alburuj.ui.main.profile.ProfileRequestDto
import com.garvovik.alburuj.ui.main.profile.ProfileResponseDto
import com.garvovik.alburuj.ui.main.version.VersionResponseDto
import okhttp3.Credentials

class NetworkCaller(private val api: MainApi,
                    private val persistenceManager: PersistenceManager) {
    suspend fun getToken(email: String, password: String): DataResponse<JwtTokenDto> {
        // OkHttp's Credentials.basic joins email and password with a colon, Base64-encodes them
        // and prefixes "Basic ", giving a ready Authorization header value.
        val basicAuthHeader = Credentials.basic(email, password)
        return api.token(basicAuthHeader).executeCall()
    }

    /**
     * Takes no arguments, so the server can identify the user only from headers added by the
     * client, such as a bearer token.
     */
    suspend fun login(): DataResponse<LoginResponseDto> {
        return api.login().executeCall()
    }

    suspend fun register(dto: RegisterRequestDto): BasicResponse {
        return api.register(dto).executeCall()
    }

    suspend fun getCategories(dto: CategoriesRequestDto): CategoriesResponseDto {
        return api.getCategories(dto).executeCall()
    }

    suspend fun getLocationAddress(dto: LocationAddressRequestDto): LocationAddressResponseDto {
        return api.getLocationAddress(dto).executeCall()
    }

    /**
     * Maps onto the api's getSliders endpoint; only the name differs.
     */
    suspend fun getSliderImages(): SlidersResponse {
        return api.getSliders().executeCall()
    }

    /**
     * Despite its general name, this calls the recent-products endpoint with the given filter DTO.
     */
    suspend fun getProducts(dto: ProductsRequestDto): ProductsResponseDto {
        return api.getRecentProducts(dto).executeCall()
    }

    suspend fun getOffers(dto: OffersRequestDto): OffersResponseDto {
        return api.getOffers(dto).executeCall()
    }

    suspend fun getCartOptions(dto: CartOptionsRequest): CartOptionsResponse {
        return api.getCartOptions(dto).executeCall()
    }

    suspend fun getLocations(dto: LocationsRequestDto): LocationsResponseDto {
        return api.getLocations(dto).executeCall()
    }

    suspend fun setCartOpen(dto: CartRequestDto): BasicResponse {
        return api.setCartOpen(dto).executeCall()
    }

    /**
     * auth is passed to the api as given, separately from any header an interceptor adds.
     */
    suspend fun submitCart(auth: String, dto: CartRequestDto): SubmitCartResponseDto {
        return api.submitCart(auth, dto).executeCall()
    }

    suspend fun getOrders(dto: OrdersRequestDto): OrdersResponseDto {
        return api.getOrders(dto).executeCall()
    }

    suspend fun getOrderDetails(dto: OrderDetailsRequestDto): OrderDetailsResponseDto {
        return api.getOrderDetails(dto).executeCall()
    }

    suspend fun getProfile(dto: ProfileRequestDto): ProfileResponseDto {
        return api.getProfile(dto).executeCall()
    }

    suspend fun cancelOrder(dto: CancelOrderRequestDto): BasicResponse {
        return api.cancelOrder(dto).executeCall()
    }

    suspend fun checkVersionCode(): VersionResponseDto {
        return api.checkVersionCode().executeCall()
    }

    /**
     * Returns the same ProfileResponseDto type as getProfile, but through a different endpoint
     * that takes no request body.
     */
    suspend fun getUserId(): ProfileResponseDto {
        return api.getUserId().executeCall()
    }
}
