/*
 * A Dagger factory that builds a SubsManager from shared preferences, a Gson and a Webservice held
 * behind providers. get pulls all three and hands them to newInstance, which calls the
 * constructor.
 */
package com.dorvinex.bitscan.subscriptions;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.dorvinex.bitscan.Webservice;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SubsManager_Factory implements Factory<SubsManager> {
  private final Provider<SharedPreferences> sharedPrefsProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<Webservice> webserviceProvider;

  public SubsManager_Factory(Provider<SharedPreferences> sharedPrefsProvider,
      Provider<Gson> gsonProvider, Provider<Webservice> webserviceProvider) {
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.gsonProvider = gsonProvider;
    this.webserviceProvider = webserviceProvider;
  }

  @Override
  public SubsManager get() {
    // Providers are queried in constructor order, and each call builds a new SubsManager because
    // nothing here caches the result.
    return newInstance(sharedPrefsProvider.get(), gsonProvider.get(), webserviceProvider.get());
  }

  public static SubsManager_Factory create(Provider<SharedPreferences> sharedPrefsProvider,
      Provider<Gson> gsonProvider, Provider<Webservice> webserviceProvider) {
    return new SubsManager_Factory(sharedPrefsProvider, gsonProvider, webserviceProvider);
  }

  /**
   * Use this when the three dependencies are already at hand and no providers are needed.
   */
  public static SubsManager newInstance(SharedPreferences sharedPrefs, Gson gson,
      Webservice webservice) {
    return new SubsManager(sharedPrefs, gson, webservice);
  }
}
