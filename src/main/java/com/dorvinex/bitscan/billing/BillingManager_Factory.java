/*
 * Builds a BillingManager from a Gson provider and a Webservice provider. get reads both
 * providers, Gson first, and passes the values to newInstance, which only calls the constructor.
 * Every get therefore yields a new manager that shares whatever objects the providers hand back.
 */
package com.dorvinex.bitscan.billing;

import com.google.gson.Gson;
import com.dorvinex.bitscan.Webservice;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BillingManager_Factory implements Factory<BillingManager> {
  private final Provider<Gson> gsonProvider;

  private final Provider<Webservice> webserviceProvider;

  public BillingManager_Factory(Provider<Gson> gsonProvider,
      Provider<Webservice> webserviceProvider) {
    this.gsonProvider = gsonProvider;
    this.webserviceProvider = webserviceProvider;
  }

  @Override
  public BillingManager get() {
    return newInstance(gsonProvider.get(), webserviceProvider.get());
  }

  public static BillingManager_Factory create(Provider<Gson> gsonProvider,
      Provider<Webservice> webserviceProvider) {
    return new BillingManager_Factory(gsonProvider, webserviceProvider);
  }

  public static BillingManager newInstance(Gson gson, Webservice webservice) {
    return new BillingManager(gson, webservice);
  }
}
