/*
 * Dagger module that provides the LoginFragment given to its constructor, wrapped in a
 * WeakReference that is cached once per scoped component.
 */
package com.garvovik.alburuj.ui.login.dependency

import com.garvovik.alburuj.ui.login.login.LoginFragment
import dagger.Module
import dagger.Provides
import java.lang.ref.WeakReference

@Module
class LoginModule(private val loginFragment: LoginFragment) {
    @LoginActivityScope
    @Provides
    fun providesLoginView(): WeakReference<LoginFragment> {
        return WeakReference<LoginFragment>(loginFragment)
    }
}
