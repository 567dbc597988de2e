/*
 * A Dagger member injector that fills the gson field of a MessagingService after the instance
 * exists. injectMembers draws a Gson from the provider on every call and passes it to injectGson.
 */
package com.dorvinex.bitscan.subscriptions;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MessagingService_MembersInjector implements MembersInjector<MessagingService> {
  private final Provider<Gson> gsonProvider;

  public MessagingService_MembersInjector(Provider<Gson> gsonProvider) {
    this.gsonProvider = gsonProvider;
  }

  public static MembersInjector<MessagingService> create(Provider<Gson> gsonProvider) {
    return new MessagingService_MembersInjector(gsonProvider);
  }

  @Override
  public void injectMembers(MessagingService instance) {
    injectGson(instance, gsonProvider.get());
  }

  public static void injectGson(MessagingService instance, Gson gson) {
    // This writes the field directly, so gson must be visible from this package.
    instance.gson = gson;
  }
}
