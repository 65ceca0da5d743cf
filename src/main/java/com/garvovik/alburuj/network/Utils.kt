/*
 * Runs Retrofit calls in a background coroutine and turns their HTTP outcome into typed exceptions
 * handled on the main thread. executeCall runs a Call synchronously and returns its body or throws
 * one of four exception types. networkCall launches the caller's block, routes those exceptions to
 * matching callbacks on Dispatchers.Main, then runs final.
 */
package com.garvovik.alburuj.network

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import retrofit2.Call

fun networkCall(before: () -> Unit = {},
                final: suspend CoroutineScope.() -> Unit = {},
                onConnectionError: suspend CoroutineScope.() -> Unit = {},
                onUnknownError: suspend CoroutineScope.() -> Unit = {},
                onUnauthorized: suspend CoroutineScope.() -> Unit = {},
                onInvalidRequest: suspend CoroutineScope.() -> Unit = {},
                call: suspend CoroutineScope.() -> Unit) {
    // before runs synchronously on the calling thread, before the coroutine starts.
    before()
    // GlobalScope is tied to no lifecycle, so the callbacks can still run after the caller is
    // gone.
    GlobalScope.launch {
        try {
            call()
        } catch (e: ConnectionErrorException) {
            withContext(Dispatchers.Main) {
                onConnectionError()
            }
        } catch (e: UnknownErrorException) {
            withContext(Dispatchers.Main) {
                onUnknownError()
            }
        } catch (e: UnauthorizedException) {
            withContext(Dispatchers.Main) {
                onUnauthorized()
            }
        } catch (e: InvalidRequestException) {
            withContext(Dispatchers.Main) {
                onInvalidRequest()
            }
        } finally {
            // final runs after call and any handler, whether call succeeded or threw, and even for
            // uncaught exception types.
            withContext(Dispatchers.Main) {
                final()
            }
        }
    }
}

suspend fun <T : BasicResponse> Call<T>?.executeCall(): T {
    // A null Call is treated as a connection failure.
    if (this == null) throw ConnectionErrorException()
    val response = try {
        // yield after the blocking execute makes a cancelled coroutine stop here instead of
        // returning the response.
        this.execute().also { yield() }
    } catch (e: IOException) {
        throw ConnectionErrorException()
    }
    try {
        return when {
            response?.isSuccessful == true -> {
                // A successful status with a null body counts as an unknown error.
                response.body() ?: throw UnknownErrorException()
            }
            response?.code() == 401 -> {
                throw UnauthorizedException()
            }
            response?.code() == 400 -> {
                throw InvalidRequestException()
            }
            response?.code() == 500 -> {
                throw UnknownErrorException()
            }
            response?.code() == 405 -> {
                throw UnknownErrorException()
            }
            else -> {
                throw UnknownErrorException()
            }
        }
    } catch (e: IOException) {
        throw ConnectionErrorException()
    }
}
