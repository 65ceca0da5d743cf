/*
 * Wraps RegisterModule.providesRegisterView as a Dagger Factory yielding a WeakReference to a
 * RegisterFragment. get calls the module anew on each request, with no caching here.
 * proxyProvidesRegisterView does the same for a module passed in directly. A null result from the
 * module becomes a NullPointerException carrying the message shown.
 */
package com.garvovik.alburuj.ui.login.dependency;

import com.garvovik.alburuj.ui.login.register.RegisterFragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.lang.ref.WeakReference;

public final class RegisterModule_ProvidesRegisterViewFactory
    implements Factory<WeakReference<RegisterFragment>> {
  private final RegisterModule module;

  public RegisterModule_ProvidesRegisterViewFactory(RegisterModule module) {
    this.module = module;
  }

  @Override
  public WeakReference<RegisterFragment> get() {
    return Preconditions.checkNotNull(
        module.providesRegisterView(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static helper with the same effect as the constructor.
   */
  public static RegisterModule_ProvidesRegisterViewFactory create(RegisterModule module) {
    return new RegisterModule_ProvidesRegisterViewFactory(module);
  }

  public static WeakReference<RegisterFragment> proxyProvidesRegisterView(RegisterModule instance) {
    return Preconditions.checkNotNull(
        instance.providesRegisterView(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
