/*
 * Supplies SharedPreferences to the Dagger graph. get() takes a Context from its provider and
 * passes it to the module's provideSharedPreferences, then checkNotNullFromProvides throws if the
 * module returned null. The static create and provideSharedPreferences methods let the component
 * build this factory or call the module without an instance of it.
 */
package com.dorvinex.bitscan.dagger;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Each get() opens the preferences through the module. Reuse comes from the DoubleCheck wrapper
 * that the component puts around this factory.
 */
public final class DataModule_ProvideSharedPreferencesFactory implements Factory<SharedPreferences> {
  private final DataModule module;

  /**
   * The provider is asked again on every get(), so each call uses the Context that the provider
   * hands out at that moment.
   */
  private final Provider<Context> contextProvider;

  public DataModule_ProvideSharedPreferencesFactory(DataModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    return provideSharedPreferences(module, contextProvider.get());
  }

  public static DataModule_ProvideSharedPreferencesFactory create(DataModule module,
      Provider<Context> contextProvider) {
    return new DataModule_ProvideSharedPreferencesFactory(module, contextProvider);
  }

  public static SharedPreferences provideSharedPreferences(DataModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideSharedPreferences(context));
  }
}
