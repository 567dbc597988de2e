package com.dorvinex.bitscan.dagger;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Each get() asks the module for a new Gson. Reuse comes from the DoubleCheck wrapper that the
 * component puts around this factory.
 */
public final class DataModule_ProvideGsonFactory implements Factory<Gson> {
  private final DataModule module;

  public DataModule_ProvideGsonFactory(DataModule module) {
    this.module = module;
  }

  @Override
  public Gson get() {
    return provideGson(module);
  }

  public static DataModule_ProvideGsonFactory create(DataModule module) {
    return new DataModule_ProvideGsonFactory(module);
  }

  public static Gson provideGson(DataModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideGson());
  }
}
