/*
 * Builds the app's object graph from a Context. factory().create makes the two modules and calls
 * initialize, which sets up one memoized provider each for SharedPreferences, Gson and Webservice.
 * The inject methods copy those shared objects into activity and service fields through the
 * members injectors' static setters. The manager getters construct a new AdsManager,
 * BillingManager or SubsManager on each call from the same shared objects. Within one component
 * every consumer sees the same three objects, while a second component built by create gets its
 * own set.
 */
package com.dorvinex.bitscan.dagger;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.dorvinex.bitscan.DetailsActivity;
import com.dorvinex.bitscan.DetailsActivity_MembersInjector;
import com.dorvinex.bitscan.ExchangeActivity;
import com.dorvinex.bitscan.ExchangeActivity_MembersInjector;
import com.dorvinex.bitscan.FilterActivity;
import com.dorvinex.bitscan.FilterActivity_MembersInjector;
import com.dorvinex.bitscan.MainActivity;
import com.dorvinex.bitscan.MainActivity_MembersInjector;
import com.dorvinex.bitscan.Webservice;
import com.dorvinex.bitscan.ads.AdsManager;
import com.dorvinex.bitscan.billing.BillingManager;
import com.dorvinex.bitscan.subscriptions.MessagingService;
import com.dorvinex.bitscan.subscriptions.MessagingService_MembersInjector;
import com.dorvinex.bitscan.subscriptions.SubsManager;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Holds the Context passed to create, so the preferences factory can read it when it first runs.
   */
  private Provider<Context> contextProvider;

  private Provider<Gson> provideGsonProvider;

  private Provider<SharedPreferences> provideSharedPreferencesProvider;

  private Provider<Webservice> provideWebserviceProvider;

  private final DaggerAppComponent appComponent = this;

  private DaggerAppComponent(NetworkModule networkModule, DataModule dataModule,
      Context context) {

    initialize(networkModule, dataModule, context);
  }

  public static AppComponent.Factory factory() {
    return new Factory();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final NetworkModule networkModule, final DataModule dataModule,
      final Context context) {
    this.contextProvider = InstanceFactory.create(context);
    // DoubleCheck makes each of these providers run its module method at most once per component
    // and return that first result afterwards. It locks so that concurrent first calls still share
    // one object.
    this.provideSharedPreferencesProvider = DoubleCheck.provider(DataModule_ProvideSharedPreferencesFactory.create(dataModule, contextProvider));
    this.provideGsonProvider = DoubleCheck.provider(DataModule_ProvideGsonFactory.create(dataModule));
    // This line must come after the Gson line, because it captures provideGsonProvider as it is
    // now. With the order swapped, the webservice factory would hold null and throw on first use.
    this.provideWebserviceProvider = DoubleCheck.provider(NetworkModule_ProvideWebserviceFactory.create(networkModule, provideGsonProvider));
  }

  @Override
  public void inject(MainActivity mainActivity) {
    injectMainActivity(mainActivity);
  }

  @Override
  public void inject(FilterActivity target) {
    injectFilterActivity(target);
  }

  @Override
  public void inject(DetailsActivity target) {
    injectDetailsActivity(target);
  }

  @Override
  public void inject(ExchangeActivity target) {
    injectExchangeActivity(target);
  }

  @Override
  public void inject(MessagingService target) {
    injectMessagingService(target);
  }

  /**
   * Unlike the three shared objects, the managers are not memoized: two calls give two AdsManager
   * instances backed by one SharedPreferences.
   */
  @Override
  public AdsManager adsManager() {
    return new AdsManager(provideSharedPreferencesProvider.get());
  }

  @Override
  public BillingManager billingManager() {
    return new BillingManager(provideGsonProvider.get(), provideWebserviceProvider.get());
  }

  @Override
  public SubsManager subsManager() {
    return new SubsManager(provideSharedPreferencesProvider.get(), provideGsonProvider.get(), provideWebserviceProvider.get());
  }

  /**
   * Each injectX method calls the setters directly with the memoized values rather than going
   * through a MembersInjector object. The first get on a provider is where its module method
   * actually runs.
   */
  private MainActivity injectMainActivity(MainActivity instance) {
    MainActivity_MembersInjector.injectSharedPrefs(instance, provideSharedPreferencesProvider.get());
    MainActivity_MembersInjector.injectGson(instance, provideGsonProvider.get());
    MainActivity_MembersInjector.injectWebservice(instance, provideWebserviceProvider.get());
    return instance;
  }

  private FilterActivity injectFilterActivity(FilterActivity instance) {
    FilterActivity_MembersInjector.injectSharedPrefs(instance, provideSharedPreferencesProvider.get());
    FilterActivity_MembersInjector.injectGson(instance, provideGsonProvider.get());
    return instance;
  }

  private DetailsActivity injectDetailsActivity(DetailsActivity instance) {
    DetailsActivity_MembersInjector.injectGson(instance, provideGsonProvider.get());
    DetailsActivity_MembersInjector.injectWebservice(instance, provideWebserviceProvider.get());
    return instance;
  }

  private ExchangeActivity injectExchangeActivity(ExchangeActivity instance) {
    ExchangeActivity_MembersInjector.injectWebservice(instance, provideWebserviceProvider.get());
    ExchangeActivity_MembersInjector.injectSharedPrefs(instance, provideSharedPreferencesProvider.get());
    ExchangeActivity_MembersInjector.injectGson(instance, provideGsonProvider.get());
    return instance;
  }

  /**
   * MessagingService receives only Gson.
   */
  private MessagingService injectMessagingService(MessagingService instance) {
    MessagingService_MembersInjector.injectGson(instance, provideGsonProvider.get());
    return instance;
  }

  private static final class Factory implements AppComponent.Factory {
    @Override
    public AppComponent create(Context context) {
      // A null context fails here with a NullPointerException, before any module or provider is
      // built.
      Preconditions.checkNotNull(context);
      return new DaggerAppComponent(new NetworkModule(), new DataModule(), context);
    }
  }
}
