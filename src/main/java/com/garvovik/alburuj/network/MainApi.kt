/*
 * Retrofit interface for the backend's HTTP endpoints, resolved against the base URL set in
 * NetworkCallerModule. Each method returns an unexecuted Call that the caller must enqueue or
 * execute. Most endpoints POST a request DTO as a Gson-serialized JSON body and parse a response
 * DTO. Only token and submitCart take an explicit Authorization header; other requests carry only
 * what the client's interceptors add. The paths have no leading slash, so they are appended to the
 * base URL's path, which Retrofit requires to end with "/".
 */
package com.garvovik.alburuj.network

import com.garvovik.alburuj.network.dto.JwtTokenDto
import com.garvovik.alburuj.network.dto.LoginResponseDto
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
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

interface MainApi {

    /**
     * The Authorization value is sent exactly as given, so the caller builds the whole value,
     * scheme prefix included. The token comes back inside the "data" field of a DataResponse.
     */
    @POST("oauth/token")
    fun token(@Header("Authorization") basicAuthCode: String): Call<DataResponse<JwtTokenDto>>

    /**
     * This is the only GET, and it sends no body.
     */
    @GET("api/public/user/v1/version")
    fun checkVersionCode(): Call<VersionResponseDto>

    @POST("api/public/user/v1/categories")
    fun getCategories(@Body dto: CategoriesRequestDto): Call<CategoriesResponseDto>

    @POST("api/public/user/v1/offers")
    fun getOffers(@Body dto: OffersRequestDto): Call<OffersResponseDto>

    /**
     * Returns a plain BasicResponse, so only status and message are read.
     */
    @POST("api/public/user/v1/register")
    fun register(@Body dto: RegisterRequestDto): Call<BasicResponse>

    @POST("api/public/user/v1/locations")
    fun getLocations(@Body dto: LocationsRequestDto): Call<LocationsResponseDto>

    @POST("api/public/user/v1/sliders")
    fun getSliders(): Call<SlidersResponse>

    @POST("api/public/user/v1/products")
    fun getRecentProducts(@Body dto: ProductsRequestDto): Call<ProductsResponseDto>

    /**
     * Posts no body and passes no credentials itself, so any authentication comes from the
     * client's interceptors. The result arrives wrapped in DataResponse.
     */
    @POST("api/user/v1/login")
    fun login(): Call<DataResponse<LoginResponseDto>>

    /**
     * getUserId and getProfile hit the same path. getUserId posts no body, getProfile posts a
     * ProfileRequestDto, and both parse into ProfileResponseDto.
     */
    @POST("api/user/v1/profile/get")
    fun getUserId(): Call<ProfileResponseDto>

    @POST("api/public/user/v1/cart/options")
    fun getCartOptions(@Body dto: CartOptionsRequest): Call<CartOptionsResponse>

    @POST("api/user/v1/cart/submit")
    fun submitCart(
        @Header("Authorization") jwtToken: String,
        @Body dto: CartRequestDto
    ): Call<SubmitCartResponseDto>

    /**
     * Posts the same CartRequestDto type as submitCart, but to a public path, and reads only the
     * basic status envelope.
     */
    @POST("api/public/user/v1/cart/open")
    fun setCartOpen(@Body dto: CartRequestDto): Call<BasicResponse>

    @POST("api/public/user/v1/map/geocode")
    fun getLocationAddress(@Body dto: LocationAddressRequestDto): Call<LocationAddressResponseDto>

    @POST("api/user/v1/profile/get")
    fun getProfile(@Body dto: ProfileRequestDto): Call<ProfileResponseDto>

    @POST("api/user/v1/orders")
    fun getOrders(@Body dto: OrdersRequestDto): Call<OrdersResponseDto>

    @POST("api/user/v1/order/details")
    fun getOrderDetails(@Body dto: OrderDetailsRequestDto): Call<OrderDetailsResponseDto>

    /**
     * Like register, this returns only a BasicResponse, so the caller checks status and message.
     */
    @POST("api/user/v1/order/cancel")
    fun cancelOrder(@Body dto: CancelOrderRequestDto): Call<BasicResponse>

}
