/*
 * Supplies a FilterActivity with its SharedPreferences and Gson. Each injectMembers call reads one
 * value from each provider and passes it to a static setter that stores it in the activity's
 * field. The setters are public and static, so code that already has the values can skip the
 * providers, which DaggerAppComponent does.
 */
package com.dorvinex.bitscan;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FilterActivity_MembersInjector implements MembersInjector<FilterActivity> {
  private final Provider<SharedPreferences> sharedPrefsProvider;

  private final Provider<Gson> gsonProvider;

  public FilterActivity_MembersInjector(Provider<SharedPreferences> sharedPrefsProvider,
      Provider<Gson> gsonProvider) {
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.gsonProvider = gsonProvider;
  }

  public static MembersInjector<FilterActivity> create(
      Provider<SharedPreferences> sharedPrefsProvider, Provider<Gson> gsonProvider) {
    return new FilterActivity_MembersInjector(sharedPrefsProvider, gsonProvider);
  }

  /**
   * Only these two fields are set; no webservice is given to FilterActivity.
   */
  @Override
  public void injectMembers(FilterActivity instance) {
    injectSharedPrefs(instance, sharedPrefsProvider.get());
    injectGson(instance, gsonProvider.get());
  }

  public static void injectSharedPrefs(FilterActivity instance, SharedPreferences sharedPrefs) {
    instance.sharedPrefs = sharedPrefs;
  }

  public static void injectGson(FilterActivity instance, Gson gson) {
    instance.gson = gson;
  }
}
