/*
 * Tests the network layer's error mapping. executeCall turns an HTTP result, or a null call, into
 * one of the app's exception types, and networkCall sends each type to its handler. thrown runs a
 * suspending block and returns the class of what it threw.
 */
package com.garvovik.alburuj

import android.os.Looper
import com.garvovik.alburuj.network.BasicResponse
import com.garvovik.alburuj.network.ConnectionErrorException
import com.garvovik.alburuj.network.InvalidRequestException
import com.garvovik.alburuj.network.UnauthorizedException
import com.garvovik.alburuj.network.UnknownErrorException
import com.garvovik.alburuj.network.executeCall
import com.garvovik.alburuj.network.networkCall
import com.garvovik.alburuj.ui.main.orders.orderdetails.OrderDetailsRequestDto
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.POST

class NetworkTest : ShopTest() {
    /**
     * An endpoint the backend does not serve, used to get an answer the app maps to
     * UnknownErrorException.
     */
    private interface Missing {
        @POST("api/public/user/v1/nowhere")
        fun call(): Call<BasicResponse>
    }

    private fun thrown(call: suspend () -> Any?): Class<*> = try {
        runBlocking { call() }
        // fail throws AssertionError, an Error rather than an Exception, so it escapes the catch
        // below and fails the test.
        fail("no exception")
        Nothing::class.java
    } catch (e: Exception) {
        e.javaClass
    }

    @Test
    fun executeCallMapsHttpResultsToExceptions() {
        val caller = app.component.networkCaller
        logIn()
        // Asking for order 99 while logged in gives an answer mapped to InvalidRequestException.
        assertEquals(InvalidRequestException::class.java, thrown { caller.getOrderDetails(OrderDetailsRequestDto(99, "en")) })
        val missing = Retrofit.Builder().baseUrl(backend.url).addConverterFactory(GsonConverterFactory.create())
            .build().create(Missing::class.java)
        assertEquals(UnknownErrorException::class.java, thrown { missing.call().executeCall() })
        // A null Call maps to ConnectionErrorException rather than a NullPointerException.
        assertEquals(ConnectionErrorException::class.java, thrown { (null as Call<BasicResponse>?).executeCall() })
    }

    @Test
    fun networkCallRunsTheMatchingHandlerThenFinalOnTheMainThread() {
        val cases = listOf(ConnectionErrorException() to "connection", UnknownErrorException() to "unknown",
            UnauthorizedException() to "unauthorized", InvalidRequestException() to "invalid")
        for ((exception, handler) in cases) {
            val events = mutableListOf<String>()
            fun record(event: String) {
                // Every handler, final included, must run on the main looper.
                assertEquals(Looper.getMainLooper(), Looper.myLooper())
                events.add(event)
            }
            networkCall(before = { events.add("before") }, final = { record("final") },
                onConnectionError = { record("connection") }, onUnknownError = { record("unknown") },
                onUnauthorized = { record("unauthorized") }, onInvalidRequest = { record("invalid") }) { throw exception }
            waitFor { events.contains("final") }
            // before runs first, then only the handler matching the thrown type, then final.
            assertEquals(listOf("before", handler, "final"), events)
        }
    }
}
