/*
 * Dagger module that binds the supplied Context into the graph, application-scoped.
 */
package com.garvovik.alburuj.dependency

import android.content.Context
import dagger.Module
import dagger.Provides

@Module
class ContextModule(private var context: Context) {

    @ApplicationScope
    @Provides
    fun context() = context
}
