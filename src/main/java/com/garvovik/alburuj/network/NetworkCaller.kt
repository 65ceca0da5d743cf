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

/**
 * Each method passes the matching MainApi call to executeCall and returns its result unchanged, so
 * responses are shaped by executeCall.
 */
class NetworkCaller(private val api: MainApi,
                    private val persistenceManager: PersistenceManager) {
    suspend fun getToken(email: String, password: String): DataResponse<JwtTokenDto> {
        // OkHttp encodes "email:password" in Base64 behind the "Basic " prefix, so the credentials
        // travel with every token request.
        val basicAuthHeader = Credentials.basic(email, password)
        // AuthInterceptor adds no bearer header to requests on the /oauth/token path, so this
        // Basic header is the one sent there.
        return executeCall(api.token(basicAuthHeader))
    }

    suspend fun login(): DataResponse<LoginResponseDto> {
        return executeCall(api.login())
    }

    suspend fun register(dto: RegisterRequestDto): BasicResponse {
        return executeCall(api.register(dto))
    }

    suspend fun getCategories(dto: CategoriesRequestDto): CategoriesResponseDto {
        return executeCall(api.getCategories(dto))
    }

    suspend fun getLocationAddress(dto: LocationAddressRequestDto): LocationAddressResponseDto {
        return executeCall(api.getLocationAddress(dto))
    }

    suspend fun getSliderImages(): SlidersResponse {
        return executeCall(api.getSliders())
    }

    suspend fun getProducts(dto: ProductsRequestDto): ProductsResponseDto {
        // Delegates to getRecentProducts, so the request DTO is what selects the products
        // returned.
        return executeCall(api.getRecentProducts(dto))
    }

    suspend fun getOffers(dto: OffersRequestDto): OffersResponseDto {
        return executeCall(api.getOffers(dto))
    }

    suspend fun getCartOptions(dto: CartOptionsRequest): CartOptionsResponse {
        return executeCall(api.getCartOptions(dto))
    }

    suspend fun getLocations(dto: LocationsRequestDto): LocationsResponseDto {
        return executeCall(api.getLocations(dto))
    }

    suspend fun setCartOpen(dto: CartRequestDto): BasicResponse {
        return executeCall(api.setCartOpen(dto))
    }

    /**
     * The caller supplies auth and it goes to api.submitCart as given; no other method here takes
     * an explicit credential.
     */
    suspend fun submitCart(auth: String, dto: CartRequestDto): SubmitCartResponseDto {
        return executeCall(api.submitCart(auth, dto))
    }

    suspend fun getOrders(dto: OrdersRequestDto): OrdersResponseDto {
        return executeCall(api.getOrders(dto))
    }

    suspend fun getOrderDetails(dto: OrderDetailsRequestDto): OrderDetailsResponseDto {
        return executeCall(api.getOrderDetails(dto))
    }

    suspend fun getProfile(dto: ProfileRequestDto): ProfileResponseDto {
        return executeCall(api.getProfile(dto))
    }

    suspend fun cancelOrder(dto: CancelOrderRequestDto): BasicResponse {
        return executeCall(api.cancelOrder(dto))
    }

    suspend fun checkVersionCode(): VersionResponseDto {
        return executeCall(api.checkVersionCode())
    }

    suspend fun getUserId(): ProfileResponseDto {
        // Shares ProfileResponseDto with getProfile, so both parse the same response shape.
        return executeCall(api.getUserId())
    }
}
