package com.garvovik.alburuj.utils

import android.app.Activity
import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garvovik.alburuj.App
import com.garvovik.alburuj.network.NetworkCaller
import com.garvovik.alburuj.persistence.PersistenceManager
import javax.inject.Inject

/**
 * Builds every view model of the app from (Application, NetworkCaller, PersistenceManager); the
 * two services come from the application component.
 */
class ViewModelFactory(private val app: App) : ViewModelProvider.Factory {

    @Inject
    lateinit var networkCaller: NetworkCaller

    @Inject
    lateinit var persistenceManager: PersistenceManager

    init {
        app.component.inject(this)
    }

    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        modelClass.getConstructor(Application::class.java, NetworkCaller::class.java, PersistenceManager::class.java)
            .newInstance(app, networkCaller, persistenceManager)
}

fun Activity.getApp() = application as App

/**
 * View models live as long as the activity, so its fragments share them.
 */
fun <T : ViewModel> FragmentActivity.obtainViewModel(viewModelClass: Class<T>): T =
    ViewModelProvider(this, ViewModelFactory(getApp())).get(viewModelClass)
