/*
 * Fills the gson and webservice fields of a DetailsActivity from two providers, taking one value
 * from each provider every time injectMembers runs. The static inject methods only assign a field,
 * so code that already holds the values can use them without building this injector, as
 * DaggerAppComponent does.
 */
package com.dorvinex.bitscan;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DetailsActivity_MembersInjector implements MembersInjector<DetailsActivity> {
  private final Provider<Gson> gsonProvider;

  private final Provider<Webservice> webserviceProvider;

  public DetailsActivity_MembersInjector(Provider<Gson> gsonProvider,
      Provider<Webservice> webserviceProvider) {
    this.gsonProvider = gsonProvider;
    this.webserviceProvider = webserviceProvider;
  }

  public static MembersInjector<DetailsActivity> create(Provider<Gson> gsonProvider,
      Provider<Webservice> webserviceProvider) {
    return new DetailsActivity_MembersInjector(gsonProvider, webserviceProvider);
  }

  @Override
  public void injectMembers(DetailsActivity instance) {
    // Gson is set before the webservice. Each get() may return a new object unless the provider
    // itself caches one.
    injectGson(instance, gsonProvider.get());
    injectWebservice(instance, webserviceProvider.get());
  }

  public static void injectGson(DetailsActivity instance, Gson gson) {
    instance.gson = gson;
  }

  public static void injectWebservice(DetailsActivity instance, Webservice webservice) {
    instance.webservice = webservice;
  }
}
