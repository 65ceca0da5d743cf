/*
 * Wires the app's objects by hand in Dagger's generated style. Builder collects three modules, the
 * constructor passes them to initialize, and initialize turns each module method into a lazy
 * provider. Providers call one another, so the first request for NetworkCaller builds MainApi,
 * which builds Retrofit, which builds OkHttpClient with both interceptors, and so on down to App.
 * PersistenceManager is passed to the auth interceptor, Retrofit, NetworkCaller and each injected
 * ViewModelFactory, so all of them hold the same instance. Nothing is built until the first getter
 * or inject call.
 */
package com.garvovik.alburuj.dependency;

import com.garvovik.alburuj.App;
import com.garvovik.alburuj.network.MainApi;
import com.garvovik.alburuj.network.NetworkCaller;
import com.garvovik.alburuj.network.oauth.AuthInterceptor;
import com.garvovik.alburuj.persistence.PersistenceManager;
import com.garvovik.alburuj.utils.ViewModelFactory;
import com.garvovik.alburuj.utils.ViewModelFactory_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the application graph from ApplicationModule, PersistenceManagerModule and
 * NetworkCallerModule. Every binding is @ApplicationScope, so each provider is wrapped in
 * DoubleCheck and made once per component.
 */
@SuppressWarnings("ALL")
public final class DaggerApplicationComponent implements ApplicationComponent {

  private Provider<App> appProvider;

  private Provider<PersistenceManager> providePersistenceManagerProvider;

  private Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

  private Provider<AuthInterceptor> authInterceptorProvider;

  private Provider<OkHttpClient> okHttpClientProvider;

  private Provider<GsonConverterFactory> gsonConverterFactoryProvider;

  private Provider<Retrofit> retrofitProvider;

  private Provider<MainApi> mainApiProvider;

  private Provider<NetworkCaller> networkCallerProvider;

  private DaggerApplicationComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Every module result passes through here, so a module method that returns null fails at its
   * first get with Dagger's standard message instead of putting null into the graph.
   */
  private static <T> T checkProvided(T instance) {
    return Preconditions.checkNotNull(
        instance, "Cannot return null from a non-@Nullable @Provides method");
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // The modules are copied into final locals so the lambdas can capture them. The lambdas read
    // the provider fields only when they run, and every field is assigned before any get, so the
    // assignment order below does not limit which provider may use which.
    final ApplicationModule applicationModule = builder.applicationModule;
    final PersistenceManagerModule persistenceManagerModule = builder.persistenceManagerModule;
    final NetworkCallerModule networkCallerModule = builder.networkCallerModule;

    this.appProvider = DoubleCheck.provider(() -> checkProvided(applicationModule.app()));
    this.providePersistenceManagerProvider =
        DoubleCheck.provider(
            () -> checkProvided(persistenceManagerModule.providePersistenceManager(appProvider.get())));
    this.loggingInterceptorProvider =
        DoubleCheck.provider(() -> checkProvided(networkCallerModule.loggingInterceptor()));
    this.authInterceptorProvider =
        DoubleCheck.provider(
            () -> checkProvided(networkCallerModule.authInterceptor(providePersistenceManagerProvider.get())));
    // The first get here also creates PersistenceManager and App through the auth interceptor's
    // provider.
    this.okHttpClientProvider =
        DoubleCheck.provider(
            () -> checkProvided(
                networkCallerModule.okHttpClient(loggingInterceptorProvider.get(), authInterceptorProvider.get())));
    this.gsonConverterFactoryProvider =
        DoubleCheck.provider(() -> checkProvided(networkCallerModule.gsonConverterFactory()));
    // Retrofit takes PersistenceManager as well as the client and converter; each comes from its
    // own cached provider.
    this.retrofitProvider =
        DoubleCheck.provider(
            () -> checkProvided(
                networkCallerModule.retrofit(
                    okHttpClientProvider.get(),
                    gsonConverterFactoryProvider.get(),
                    providePersistenceManagerProvider.get())));
    this.mainApiProvider =
        DoubleCheck.provider(() -> checkProvided(networkCallerModule.mainApi(retrofitProvider.get())));
    this.networkCallerProvider =
        DoubleCheck.provider(
            () -> checkProvided(
                networkCallerModule.networkCaller(mainApiProvider.get(), providePersistenceManagerProvider.get())));
  }

  /**
   * Returns the cached instance, so every caller and every later call get the same object.
   */
  @Override
  public PersistenceManager getPersistenceManager() {
    return providePersistenceManagerProvider.get();
  }

  @Override
  public NetworkCaller getNetworkCaller() {
    return networkCallerProvider.get();
  }

  @Override
  public void inject(ViewModelFactory viewModelFactory) {
    injectViewModelFactory(viewModelFactory);
  }

  /**
   * Fills both lateinit fields of the factory from the cached providers, so every ViewModelFactory
   * shares one NetworkCaller and one PersistenceManager.
   */
  private ViewModelFactory injectViewModelFactory(ViewModelFactory instance) {
    ViewModelFactory_MembersInjector.injectNetworkCaller(instance, networkCallerProvider.get());
    ViewModelFactory_MembersInjector.injectPersistenceManager(
        instance, providePersistenceManagerProvider.get());
    return instance;
  }

  public static final class Builder {

    private ApplicationModule applicationModule;

    private PersistenceManagerModule persistenceManagerModule;

    private NetworkCallerModule networkCallerModule;

    private Builder() {}

    /**
     * ApplicationModule has no default constructor, so build fails unless it was set; the other
     * two modules are made here when not given.
     */
    public ApplicationComponent build() {
      if (applicationModule == null) {
        throw new IllegalStateException(ApplicationModule.class.getCanonicalName() + " must be set");
      }
      if (persistenceManagerModule == null) {
        this.persistenceManagerModule = new PersistenceManagerModule();
      }
      if (networkCallerModule == null) {
        this.networkCallerModule = new NetworkCallerModule();
      }
      return new DaggerApplicationComponent(this);
    }

    /**
     * Null is refused here by checkNotNull, so the null checks in build only catch modules that
     * were never set.
     */
    public Builder applicationModule(ApplicationModule applicationModule) {
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }

    public Builder persistenceManagerModule(PersistenceManagerModule persistenceManagerModule) {
      this.persistenceManagerModule = Preconditions.checkNotNull(persistenceManagerModule);
      return this;
    }

    public Builder networkCallerModule(NetworkCallerModule networkCallerModule) {
      this.networkCallerModule = Preconditions.checkNotNull(networkCallerModule);
      return this;
    }
  }
}
