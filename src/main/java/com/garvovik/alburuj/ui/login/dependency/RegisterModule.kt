/*
 * Dagger module that provides the RegisterFragment passed to its constructor, wrapped in a
 * WeakReference that is created once per scoped component instance.
 */
package com.garvovik.alburuj.ui.login.dependency

import com.garvovik.alburuj.ui.login.register.RegisterFragment
import dagger.Module
import dagger.Provides
import java.lang.ref.WeakReference

@Module
class RegisterModule(private val fragment: RegisterFragment) {
    @LoginActivityScope
    @Provides
    fun providesRegisterView(): WeakReference<RegisterFragment> {
        return WeakReference<RegisterFragment>(fragment)
    }
}
