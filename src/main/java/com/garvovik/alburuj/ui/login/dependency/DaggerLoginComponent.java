/*
 * Implements LoginComponent with Dagger's runtime helpers, wiring a LoginFragment to a new
 * LoginPresenter. The Builder must receive both a LoginModule and an ApplicationComponent before
 * build. initialize copies the application component and wraps the module's view factory in a
 * DoubleCheck. Each inject call then builds a fresh presenter from the application component's
 * network caller and persistence manager plus the shared view reference, and stores it in the
 * fragment.
 */
package com.garvovik.alburuj.ui.login.dependency;

import com.garvovik.alburuj.dependency.ApplicationComponent;
import com.garvovik.alburuj.ui.login.login.LoginFragment;
import com.garvovik.alburuj.ui.login.login.LoginFragment_MembersInjector;
import com.garvovik.alburuj.ui.login.login.LoginPresenter;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.lang.ref.WeakReference;

import javax.inject.Provider;

@SuppressWarnings("ALL")
public final class DaggerLoginComponent implements LoginComponent {

  private ApplicationComponent applicationComponent;

  /**
   * DoubleCheck calls the module factory on the first get and returns that same reference
   * afterwards, so every presenter from this component sees one view reference.
   */
  private Provider<WeakReference<LoginFragment>> providesLoginViewProvider;

  private DaggerLoginComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * A new presenter is built on each call. checkNotNull throws NullPointerException with the given
   * message if the application component returns null for either dependency.
   */
  private LoginPresenter getLoginPresenter() {
    return new LoginPresenter(
        Preconditions.checkNotNull(
            applicationComponent.getNetworkCaller(),
            "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(
            applicationComponent.getPersistenceManager(),
            "Cannot return null from a non-@Nullable component method"),
        providesLoginViewProvider.get());
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    this.applicationComponent = builder.applicationComponent;

    this.providesLoginViewProvider =
        DoubleCheck.provider(LoginModule_ProvidesLoginViewFactory.create(builder.loginModule));
  }

  @Override
  public void inject(LoginFragment loginFragment) {
    injectLoginFragment(loginFragment);
  }

  /**
   * Sets the presenter field and returns the same instance it was given.
   */
  private LoginFragment injectLoginFragment(LoginFragment instance) {
    LoginFragment_MembersInjector.injectPresenter(instance, getLoginPresenter());
    return instance;
  }

  public static final class Builder {

    private LoginModule loginModule;

    private ApplicationComponent applicationComponent;

    private Builder() {}

    /**
     * Checks the module first, so with neither value set the IllegalStateException names
     * LoginModule.
     */
    public LoginComponent build() {
      if (loginModule == null) {
        throw new IllegalStateException(LoginModule.class.getCanonicalName() + " must be set");
      }
      if (applicationComponent == null) {
        throw new IllegalStateException(
            ApplicationComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerLoginComponent(this);
    }

    public Builder loginModule(LoginModule loginModule) {
      this.loginModule = Preconditions.checkNotNull(loginModule);
      return this;
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }
  }
}
