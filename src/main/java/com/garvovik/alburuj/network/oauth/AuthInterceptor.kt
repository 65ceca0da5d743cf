/*
 * OkHttp interceptor that gives outgoing requests a Bearer access token while the user is logged
 * in. It leaves requests unchanged when no one is logged in, and also for the token endpoint so
 * Basic credentials are sent there untouched.
 */
package com.garvovik.alburuj.network.oauth

import com.garvovik.alburuj.persistence.PersistenceManager
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class AuthInterceptor(private val persistenceManager: PersistenceManager) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val req = chain.request()
        // The path check is an exact string match, so a trailing slash or a prefixed path would
        // still receive the bearer header.
        return if (persistenceManager.isLoggedIn && req.url().encodedPath() != "/oauth/token") {
            val builder = req.newBuilder()
            chain.proceed(addAccessToken(builder))
        } else {
            chain.proceed(req)
        }
    }

    private fun addAccessToken(builder: Request.Builder): Request {
        // header() replaces any existing Authorization value. The token is read fresh for each
        // request, so a newly stored token applies to the next call.
        builder.header("Authorization", "Bearer ${persistenceManager.accessToken}")
        return builder.build()
    }
}
