/*
 * Supplies OkHttpClient from WebServiceModule.provideOkHttpClient$app_release, which takes no
 * arguments. The factory holds just the module, and each get() calls the module method again.
 */
package com.dalrato.newgenpsa.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class WebServiceModule_ProvideOkHttpClient$app_releaseFactory implements Factory<OkHttpClient> {
  private final WebServiceModule module;

  public WebServiceModule_ProvideOkHttpClient$app_releaseFactory(WebServiceModule module) {
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttpClient$app_release(module);
  }

  public static WebServiceModule_ProvideOkHttpClient$app_releaseFactory create(
      WebServiceModule module) {
    return new WebServiceModule_ProvideOkHttpClient$app_releaseFactory(module);
  }

  /**
   * checkNotNullFromProvides turns a null result from the module into a NullPointerException.
   */
  public static OkHttpClient provideOkHttpClient$app_release(WebServiceModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideOkHttpClient$app_release());
  }
}
