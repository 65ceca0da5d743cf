package com.garvovik.alburuj.ui.login.dependency

import javax.inject.Scope

/**
 * A scoping annotation to permit objects whose lifetime should
 * conform to the login activity to be memorized in the
 * correct component.
 */

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class LoginActivityScope
