/*
 * Dagger component that exposes the application-scoped PersistenceManager and NetworkCaller and
 * injects fields into a ViewModelFactory. Only NetworkCallerModule is listed, and the persistence
 * and application modules join through its includes.
 */
package com.garvovik.alburuj.dependency

import com.garvovik.alburuj.network.NetworkCaller
import com.garvovik.alburuj.persistence.PersistenceManager
import com.garvovik.alburuj.utils.ViewModelFactory
import dagger.Component

@ApplicationScope
@Component(modules = [NetworkCallerModule::class])
interface ApplicationComponent {

    val persistenceManager: PersistenceManager

    val networkCaller: NetworkCaller

    fun inject(viewModelFactory: ViewModelFactory)
}
