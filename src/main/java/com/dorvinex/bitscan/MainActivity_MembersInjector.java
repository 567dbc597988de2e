/*
 * Gives a MainActivity its SharedPreferences, Gson and Webservice. create wraps three providers in
 * an injector, and injectMembers pulls one value from each, in that order, passing it to the
 * static setter that writes the activity's field. Because the setters take plain values,
 * DaggerAppComponent calls them directly with its memoized objects instead of building this
 * injector.
 */
package com.dorvinex.bitscan;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<SharedPreferences> sharedPrefsProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<Webservice> webserviceProvider;

  public MainActivity_MembersInjector(Provider<SharedPreferences> sharedPrefsProvider,
      Provider<Gson> gsonProvider, Provider<Webservice> webserviceProvider) {
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.gsonProvider = gsonProvider;
    this.webserviceProvider = webserviceProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<SharedPreferences> sharedPrefsProvider, Provider<Gson> gsonProvider, Provider<Webservice> webserviceProvider) {
    return new MainActivity_MembersInjector(sharedPrefsProvider, gsonProvider, webserviceProvider);
  }

  /**
   * Calling this again reassigns all three fields with whatever the providers return the second
   * time.
   */
  @Override
  public void injectMembers(MainActivity instance) {
    injectSharedPrefs(instance, sharedPrefsProvider.get());
    injectGson(instance, gsonProvider.get());
    injectWebservice(instance, webserviceProvider.get());
  }

  public static void injectSharedPrefs(MainActivity instance, SharedPreferences sharedPrefs) {
    instance.sharedPrefs = sharedPrefs;
  }

  public static void injectGson(MainActivity instance, Gson gson) {
    instance.gson = gson;
  }

  public static void injectWebservice(MainActivity instance, Webservice webservice) {
    instance.webservice = webservice;
  }
}
