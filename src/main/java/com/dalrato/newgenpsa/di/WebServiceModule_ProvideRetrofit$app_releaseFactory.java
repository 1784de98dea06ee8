/*
 * Yields a PsaWebService by handing an OkHttpClient to
 * WebServiceModule.provideRetrofit$app_release. Each get() asks the provider for a client, then
 * asks the module for a service object built on it.
 */
package com.dalrato.newgenpsa.di;

import com.dalrato.newgenpsa.ws.PsaWebService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class WebServiceModule_ProvideRetrofit$app_releaseFactory implements Factory<PsaWebService> {
  private final WebServiceModule module;

  /**
   * Pulled on every get(), so whether the services share one client depends on how the component
   * scopes this provider.
   */
  private final Provider<OkHttpClient> okHttpClientProvider;

  public WebServiceModule_ProvideRetrofit$app_releaseFactory(WebServiceModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public PsaWebService get() {
    return provideRetrofit$app_release(module, okHttpClientProvider.get());
  }

  public static WebServiceModule_ProvideRetrofit$app_releaseFactory create(WebServiceModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new WebServiceModule_ProvideRetrofit$app_releaseFactory(module, okHttpClientProvider);
  }

  /**
   * Throws NullPointerException if the module returns null for the given client.
   */
  public static PsaWebService provideRetrofit$app_release(WebServiceModule instance,
      OkHttpClient okHttpClient) {
    return Preconditions.checkNotNullFromProvides(instance.provideRetrofit$app_release(okHttpClient));
  }
}
