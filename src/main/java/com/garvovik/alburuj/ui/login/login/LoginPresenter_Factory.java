/*
 * Builds LoginPresenter instances from three providers: the network caller, the persistence
 * manager and a weak reference to the login fragment. Each get asks every provider anew and passes
 * the results, in that order, to the presenter constructor. Whether instances are shared therefore
 * depends entirely on the providers given. Nothing here checks providers or their values for null.
 */
package com.garvovik.alburuj.ui.login.login;

import com.garvovik.alburuj.network.NetworkCaller;
import com.garvovik.alburuj.persistence.PersistenceManager;

import dagger.internal.Factory;

import java.lang.ref.WeakReference;

import javax.inject.Provider;

public final class LoginPresenter_Factory implements Factory<LoginPresenter> {
  private final Provider<NetworkCaller> networkCallerProvider;

  private final Provider<PersistenceManager> persistenceManagerProvider;

  private final Provider<WeakReference<LoginFragment>> viewWeakReferenceProvider;

  public LoginPresenter_Factory(
      Provider<NetworkCaller> networkCallerProvider,
      Provider<PersistenceManager> persistenceManagerProvider,
      Provider<WeakReference<LoginFragment>> viewWeakReferenceProvider) {
    this.networkCallerProvider = networkCallerProvider;
    this.persistenceManagerProvider = persistenceManagerProvider;
    this.viewWeakReferenceProvider = viewWeakReferenceProvider;
  }

  @Override
  public LoginPresenter get() {
    // Values are read in constructor order: network caller, persistence manager, then view
    // reference.
    return new LoginPresenter(
        networkCallerProvider.get(), persistenceManagerProvider.get(), viewWeakReferenceProvider.get());
  }

  /**
   * Static alternative to the constructor, taking the same three providers.
   */
  public static LoginPresenter_Factory create(
      Provider<NetworkCaller> networkCallerProvider,
      Provider<PersistenceManager> persistenceManagerProvider,
      Provider<WeakReference<LoginFragment>> viewWeakReferenceProvider) {
    return new LoginPresenter_Factory(
        networkCallerProvider, persistenceManagerProvider, viewWeakReferenceProvider);
  }
}
