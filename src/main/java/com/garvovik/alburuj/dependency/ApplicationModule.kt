/*
 * Dagger module that gives the supplied App instance to the graph as an application-scoped
 * binding.
 */
package com.garvovik.alburuj.dependency

import com.garvovik.alburuj.App
import dagger.Module
import dagger.Provides

@Module
class ApplicationModule(private val app: App) {

    @ApplicationScope
    @Provides
    fun app() = app
}
