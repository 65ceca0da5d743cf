/*
 * Custom Dagger scope: a binding marked with it is created once for each component instance.
 */
package com.garvovik.alburuj.dependency

import javax.inject.Scope

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class ApplicationScope
