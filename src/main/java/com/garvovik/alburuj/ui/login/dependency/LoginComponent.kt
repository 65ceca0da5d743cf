/*
 * Dagger component in LoginActivityScope that injects LoginFragment from LoginModule and bindings
 * taken from ApplicationComponent.
 */
package com.garvovik.alburuj.ui.login.dependency

import com.garvovik.alburuj.dependency.ApplicationComponent
import com.garvovik.alburuj.ui.login.login.LoginFragment
import dagger.Component

@LoginActivityScope
@Component(
    modules = [LoginModule::class],
    dependencies = [ApplicationComponent::class]
)
interface LoginComponent {
    fun inject(loginFragment: LoginFragment)
}
