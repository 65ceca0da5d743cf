/*
 * Builds the networking stack for Dagger. An OkHttpClient with logging and auth interceptors feeds
 * a Retrofit that uses the persistence manager's base URL and Gson conversion. Retrofit generates
 * MainApi, which is wrapped together with PersistenceManager in NetworkCaller. Every binding is
 * application-scoped, so the component creates each one once and shares it. PersistenceManager
 * arrives through the included PersistenceManagerModule.
 */
package com.garvovik.alburuj.dependency

import com.garvovik.alburuj.BuildConfig
import com.garvovik.alburuj.network.MainApi
import com.garvovik.alburuj.network.NetworkCaller
import com.garvovik.alburuj.network.oauth.AuthInterceptor
import com.garvovik.alburuj.persistence.PersistenceManager
import dagger.Module
import dagger.Provides
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module(includes = [PersistenceManagerModule::class])
class NetworkCallerModule {

    @ApplicationScope
    @Provides
    fun networkCaller(mainApi: MainApi, persistenceManager: PersistenceManager): NetworkCaller =
        NetworkCaller(mainApi, persistenceManager)

    @ApplicationScope
    @Provides
    fun mainApi(retrofit: Retrofit): MainApi = retrofit.create(MainApi::class.java)

    @ApplicationScope
    @Provides
    fun retrofit(
        okHttpClient: OkHttpClient,
        gsonConverterFactory: GsonConverterFactory,
        persistenceManager: PersistenceManager
    ): Retrofit {
        // The base URL is read from PersistenceManager only once, when Retrofit is first built.
        // Since Retrofit is application-scoped, a later change to the stored URL does not reach
        // this instance.
        return Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(persistenceManager.baseUrl)
            .addConverterFactory(gsonConverterFactory)
            .build()
    }

    @ApplicationScope
    @Provides
    fun gsonConverterFactory(): GsonConverterFactory = GsonConverterFactory.create()

    /**
     * Interceptors run in the order they are added. Logging sees each request before
     * AuthInterceptor changes it and sees the response after AuthInterceptor has handled it.
     */
    @ApplicationScope
    @Provides
    fun okHttpClient(
        loggingInterceptor: HttpLoggingInterceptor,
        authInterceptor: AuthInterceptor
    ): OkHttpClient =
        OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .addInterceptor(authInterceptor)
            .build()

    // Full bodies and headers carry auth tokens, so they are only logged in debug builds
    @ApplicationScope
    @Provides
    fun loggingInterceptor(): HttpLoggingInterceptor =
        HttpLoggingInterceptor().also { it.setLevel(if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE) }

    /**
     * AuthInterceptor gets the same scoped PersistenceManager instance that Retrofit and
     * NetworkCaller use.
     */
    @ApplicationScope
    @Provides
    fun authInterceptor(persistenceManager: PersistenceManager): AuthInterceptor =
        AuthInterceptor(persistenceManager)
}
