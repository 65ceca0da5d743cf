/*
 * Adapts LoginModule.providesLoginView to Dagger's Factory interface. It can be used through
 * create from a component, or through the static proxy without a factory instance. Both paths call
 * the module method each time and turn a null result into a NullPointerException.
 */
package com.garvovik.alburuj.ui.login.dependency;

import com.garvovik.alburuj.ui.login.login.LoginFragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.lang.ref.WeakReference;

public final class LoginModule_ProvidesLoginViewFactory
    implements Factory<WeakReference<LoginFragment>> {
  /**
   * Not checked in the constructor, so a null module only fails when get is called.
   */
  private final LoginModule module;

  public LoginModule_ProvidesLoginViewFactory(LoginModule module) {
    this.module = module;
  }

  @Override
  public WeakReference<LoginFragment> get() {
    return Preconditions.checkNotNull(
        module.providesLoginView(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static LoginModule_ProvidesLoginViewFactory create(LoginModule module) {
    return new LoginModule_ProvidesLoginViewFactory(module);
  }

  public static WeakReference<LoginFragment> proxyProvidesLoginView(LoginModule instance) {
    return Preconditions.checkNotNull(
        instance.providesLoginView(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
