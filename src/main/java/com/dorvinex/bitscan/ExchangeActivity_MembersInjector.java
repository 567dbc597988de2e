/*
 * Sets the webservice, sharedPrefs and gson fields of an ExchangeActivity from three providers.
 * injectMembers asks each provider for one value per call and hands it to the matching static
 * setter, in the order webservice, shared preferences, Gson. The setters only assign the field, so
 * callers that already hold the values, such as DaggerAppComponent, call them directly.
 */
package com.dorvinex.bitscan;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ExchangeActivity_MembersInjector implements MembersInjector<ExchangeActivity> {
  private final Provider<Webservice> webserviceProvider;

  private final Provider<SharedPreferences> sharedPrefsProvider;

  private final Provider<Gson> gsonProvider;

  public ExchangeActivity_MembersInjector(Provider<Webservice> webserviceProvider,
      Provider<SharedPreferences> sharedPrefsProvider, Provider<Gson> gsonProvider) {
    this.webserviceProvider = webserviceProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.gsonProvider = gsonProvider;
  }

  public static MembersInjector<ExchangeActivity> create(Provider<Webservice> webserviceProvider,
      Provider<SharedPreferences> sharedPrefsProvider, Provider<Gson> gsonProvider) {
    return new ExchangeActivity_MembersInjector(webserviceProvider, sharedPrefsProvider, gsonProvider);
  }

  /**
   * The setters write the activity's fields directly from this package, so those fields cannot be
   * private.
   */
  @Override
  public void injectMembers(ExchangeActivity instance) {
    injectWebservice(instance, webserviceProvider.get());
    injectSharedPrefs(instance, sharedPrefsProvider.get());
    injectGson(instance, gsonProvider.get());
  }

  public static void injectWebservice(ExchangeActivity instance, Webservice webservice) {
    instance.webservice = webservice;
  }

  /**
   * There is no null check here: whatever the provider returned is stored as is.
   */
  public static void injectSharedPrefs(ExchangeActivity instance, SharedPreferences sharedPrefs) {
    instance.sharedPrefs = sharedPrefs;
  }

  public static void injectGson(ExchangeActivity instance, Gson gson) {
    instance.gson = gson;
  }
}
