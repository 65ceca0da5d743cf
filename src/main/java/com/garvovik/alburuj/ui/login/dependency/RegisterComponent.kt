/*
 * Dagger component in LoginActivityScope that injects RegisterFragment from RegisterModule and
 * bindings exposed by ApplicationComponent.
 */
package com.garvovik.alburuj.ui.login.dependency

import com.garvovik.alburuj.dependency.ApplicationComponent
import com.garvovik.alburuj.ui.login.register.RegisterFragment
import dagger.Component

@LoginActivityScope
@Component(
    modules = [RegisterModule::class],
    dependencies = [ApplicationComponent::class]
)
interface RegisterComponent {
    fun inject(fragment: RegisterFragment)
}
