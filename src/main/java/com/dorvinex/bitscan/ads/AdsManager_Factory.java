/*
 * Builds AdsManager objects from a SharedPreferences provider. get fetches a preferences value and
 * passes it to newInstance, which calls the constructor. Each get returns a new AdsManager, and
 * the factory itself caches nothing.
 */
package com.dorvinex.bitscan.ads;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AdsManager_Factory implements Factory<AdsManager> {
  private final Provider<SharedPreferences> sharedPrefsProvider;

  public AdsManager_Factory(Provider<SharedPreferences> sharedPrefsProvider) {
    this.sharedPrefsProvider = sharedPrefsProvider;
  }

  @Override
  public AdsManager get() {
    return newInstance(sharedPrefsProvider.get());
  }

  public static AdsManager_Factory create(Provider<SharedPreferences> sharedPrefsProvider) {
    return new AdsManager_Factory(sharedPrefsProvider);
  }

  public static AdsManager newInstance(SharedPreferences sharedPrefs) {
    return new AdsManager(sharedPrefs);
  }
}
