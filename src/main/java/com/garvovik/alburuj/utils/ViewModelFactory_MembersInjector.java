/*
 * Fills a ViewModelFactory's networkCaller and persistenceManager fields. injectMembers pulls one
 * value from each stored provider, writing the network caller first and then the persistence
 * manager. The static inject methods let a caller set either field directly with a value it
 * already holds. Neither field is checked for null before assignment.
 */
package com.garvovik.alburuj.utils;

import com.garvovik.alburuj.network.NetworkCaller;
import com.garvovik.alburuj.persistence.PersistenceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ViewModelFactory_MembersInjector implements MembersInjector<ViewModelFactory> {
  private final Provider<NetworkCaller> networkCallerProvider;

  private final Provider<PersistenceManager> persistenceManagerProvider;

  public ViewModelFactory_MembersInjector(
      Provider<NetworkCaller> networkCallerProvider,
      Provider<PersistenceManager> persistenceManagerProvider) {
    this.networkCallerProvider = networkCallerProvider;
    this.persistenceManagerProvider = persistenceManagerProvider;
  }

  public static MembersInjector<ViewModelFactory> create(
      Provider<NetworkCaller> networkCallerProvider,
      Provider<PersistenceManager> persistenceManagerProvider) {
    return new ViewModelFactory_MembersInjector(networkCallerProvider, persistenceManagerProvider);
  }

  @Override
  public void injectMembers(ViewModelFactory instance) {
    // Each call pulls fresh values, so a non-caching provider gives every factory its own
    // instances.
    injectNetworkCaller(instance, networkCallerProvider.get());
    injectPersistenceManager(instance, persistenceManagerProvider.get());
  }

  /**
   * Writes the package-visible field directly, replacing any earlier value.
   */
  public static void injectNetworkCaller(ViewModelFactory instance, NetworkCaller networkCaller) {
    instance.networkCaller = networkCaller;
  }

  public static void injectPersistenceManager(ViewModelFactory instance, PersistenceManager persistenceManager) {
    instance.persistenceManager = persistenceManager;
  }
}
