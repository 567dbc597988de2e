/*
 * Turns NetworkModule.provideWebservice into a provider. get reads a Gson from gsonProvider and
 * calls the module method through the static provideWebservice. The result is checked for null, so
 * if the module returns null, get throws a NullPointerException instead of injecting null. Nothing
 * is cached here, and DaggerAppComponent wraps this factory so that one Webservice is reused.
 */
package com.dorvinex.bitscan.dagger;

import com.google.gson.Gson;
import com.dorvinex.bitscan.Webservice;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideWebserviceFactory implements Factory<Webservice> {
  private final NetworkModule module;

  private final Provider<Gson> gsonProvider;

  public NetworkModule_ProvideWebserviceFactory(NetworkModule module, Provider<Gson> gsonProvider) {
    this.module = module;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Webservice get() {
    return provideWebservice(module, gsonProvider.get());
  }

  public static NetworkModule_ProvideWebserviceFactory create(NetworkModule module,
      Provider<Gson> gsonProvider) {
    return new NetworkModule_ProvideWebserviceFactory(module, gsonProvider);
  }

  public static Webservice provideWebservice(NetworkModule instance, Gson gson) {
    return Preconditions.checkNotNullFromProvides(instance.provideWebservice(gson));
  }
}
