/*
 * Builds HeartbeatWorker objects that need both runtime arguments and injected services. Three
 * providers hold the services; get() takes the Context and WorkerParameters from its caller,
 * resolves each provider, and passes all five values to newInstance, which calls the worker
 * constructor. The class does not implement Dagger's Factory, because its get needs arguments that
 * only the caller has.
 */
package com.dalrato.newgenpsa.workers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.WorkerParameters;

import com.dalrato.newgenpsa.AppExecutors;
import com.dalrato.newgenpsa.ws.PsaWebService;

import javax.inject.Provider;

public final class HeartbeatWorker_Factory {
  private final Provider<AppExecutors> appExecutorsProvider;

  private final Provider<PsaWebService> psaWebServiceProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public HeartbeatWorker_Factory(Provider<AppExecutors> appExecutorsProvider,
      Provider<PsaWebService> psaWebServiceProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.appExecutorsProvider = appExecutorsProvider;
    this.psaWebServiceProvider = psaWebServiceProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  public HeartbeatWorker get(Context appContext, WorkerParameters params) {
    // Each provider is resolved once per call and nothing is cached here, so whether workers share
    // a service depends on the providers themselves.
    return newInstance(appContext, params, appExecutorsProvider.get(), psaWebServiceProvider.get(), sharedPreferencesProvider.get());
  }

  public static HeartbeatWorker_Factory create(Provider<AppExecutors> appExecutorsProvider,
      Provider<PsaWebService> psaWebServiceProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new HeartbeatWorker_Factory(appExecutorsProvider, psaWebServiceProvider, sharedPreferencesProvider);
  }

  public static HeartbeatWorker newInstance(Context appContext, WorkerParameters params,
      AppExecutors appExecutors, PsaWebService psaWebService, SharedPreferences sharedPreferences) {
    return new HeartbeatWorker(appContext, params, appExecutors, psaWebService, sharedPreferences);
  }
}
