/*
 * Sets up the application when it starts: it installs a default font through ViewPump and
 * Calligraphy, subscribes the device to the Firebase Messaging topic "all_users", and registers
 * each notification channel. MultiDex is installed in attachBaseContext, which runs before
 * onCreate. The Dagger graph is not built at startup. It is created on the first read of
 * component, which combines the application, network and persistence modules into one
 * ApplicationComponent.
 */
package com.garvovik.alburuj

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex
import com.google.firebase.messaging.FirebaseMessaging
import com.garvovik.alburuj.dependency.ApplicationComponent
import com.garvovik.alburuj.dependency.ApplicationModule
import com.garvovik.alburuj.dependency.DaggerApplicationComponent
import com.garvovik.alburuj.dependency.NetworkCallerModule
import com.garvovik.alburuj.dependency.PersistenceManagerModule
import com.garvovik.alburuj.notification.notificationChannels
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        setAppFont()
        FirebaseMessaging.getInstance().subscribeToTopic("all_users")
        setupNotificationChannels()
    }

    private fun setAppFont() {
        ViewPump.init(ViewPump.builder()
            .addInterceptor(CalligraphyInterceptor(
                CalligraphyConfig.Builder()
                    .setDefaultFontPath("Muli-Regular.ttf")
                    .setFontAttrId(R.attr.fontPath)
                    .build()))
            .build())
    }

    /**
     * MultiDex has to be installed here, straight after the base context is attached, so classes
     * in secondary dex files can load before onCreate or anything later needs them.
     */
    override fun attachBaseContext(context: Context) {
        super.attachBaseContext(context)
        MultiDex.install(this)
    }

    /**
     * Because of lazy, the graph and its application-scoped singletons are built once, on the
     * first read. Every later read returns that same component.
     */
    val component: ApplicationComponent by lazy {
        DaggerApplicationComponent.builder()
            .applicationModule(ApplicationModule(this))
            .networkCallerModule(NetworkCallerModule())
            .persistenceManagerModule(PersistenceManagerModule())
            .build()
    }

    private fun setupNotificationChannels() {
        notificationChannels.forEach { it.setup(this) }
    }
}
