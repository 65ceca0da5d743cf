/*
 * Implements RegisterComponent with a builder that requires only an ApplicationComponent. The
 * component itself keeps no state, and its inject leaves the fragment as passed. registerModule
 * still rejects null but keeps no reference to the module.
 */
package com.garvovik.alburuj.ui.login.dependency;

import com.garvovik.alburuj.dependency.ApplicationComponent;
import com.garvovik.alburuj.ui.login.register.RegisterFragment;

import dagger.internal.Preconditions;

@SuppressWarnings("ALL")
public final class DaggerRegisterComponent implements RegisterComponent {

  /**
   * The builder is accepted, but nothing is read from it.
   */
  private DaggerRegisterComponent(Builder builder) {}

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(RegisterFragment registerFragment) {}

  public static final class Builder {

    private ApplicationComponent applicationComponent;

    private Builder() {}

    /**
     * Throws IllegalStateException naming ApplicationComponent when it was never set.
     */
    public RegisterComponent build() {
      if (applicationComponent == null) {
        throw new IllegalStateException(
            ApplicationComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerRegisterComponent(this);
    }

    /** @deprecated This module is declared, but an instance is not used in the component. */
    @Deprecated
    public Builder registerModule(RegisterModule registerModule) {
      // Null is rejected with NullPointerException even though the module is then dropped.
      Preconditions.checkNotNull(registerModule);
      return this;
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }
  }
}
