/*
 * Dagger module that creates a single application-scoped PersistenceManager from the App's
 * application context. App is pulled in through the included ApplicationModule.
 */
package com.garvovik.alburuj.dependency

import com.garvovik.alburuj.App
import com.garvovik.alburuj.persistence.PersistenceManager
import dagger.Module
import dagger.Provides

@Module(includes = [ApplicationModule::class])
class PersistenceManagerModule {

    @ApplicationScope
    @Provides
    fun providePersistenceManager(app: App) = PersistenceManager(app.applicationContext)
}
