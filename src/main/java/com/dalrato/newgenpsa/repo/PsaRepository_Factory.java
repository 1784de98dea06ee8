/*
 * Assembles a PsaRepository from a database, preferences, a web service, executors and a notifier.
 * The static create and newInstance let callers build either this provider wrapper or a repository
 * from ready values.
 */
package com.dalrato.newgenpsa.repo;

import android.content.SharedPreferences;

import com.dalrato.newgenpsa.AppExecutors;
import com.dalrato.newgenpsa.db.AppDatabase;
import com.dalrato.newgenpsa.ui.notify.Notifier;
import com.dalrato.newgenpsa.ws.PsaWebService;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a PsaRepository from the five providers, read on each get(). DaggerAppComponent wraps
 * this factory in DoubleCheck, so the app holds one repository.
 */
public final class PsaRepository_Factory implements Factory<PsaRepository> {
  /**
   * Each provider is kept unresolved; nothing is fetched until get() runs.
   */
  private final Provider<AppDatabase> appDatabaseProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<PsaWebService> psaWebServiceProvider;

  private final Provider<AppExecutors> appExecutorsProvider;

  private final Provider<Notifier> notifierProvider;

  public PsaRepository_Factory(Provider<AppDatabase> appDatabaseProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<PsaWebService> psaWebServiceProvider, Provider<AppExecutors> appExecutorsProvider,
      Provider<Notifier> notifierProvider) {
    this.appDatabaseProvider = appDatabaseProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.psaWebServiceProvider = psaWebServiceProvider;
    this.appExecutorsProvider = appExecutorsProvider;
    this.notifierProvider = notifierProvider;
  }

  @Override
  public PsaRepository get() {
    // Providers are resolved in constructor argument order, and each call builds a new
    // PsaRepository from fresh lookups, so without a caching wrapper two calls give two
    // repositories.
    return newInstance(appDatabaseProvider.get(), sharedPreferencesProvider.get(), psaWebServiceProvider.get(), appExecutorsProvider.get(), notifierProvider.get());
  }

  public static PsaRepository_Factory create(Provider<AppDatabase> appDatabaseProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<PsaWebService> psaWebServiceProvider, Provider<AppExecutors> appExecutorsProvider,
      Provider<Notifier> notifierProvider) {
    // Stores the providers without calling any of them.
    return new PsaRepository_Factory(appDatabaseProvider, sharedPreferencesProvider, psaWebServiceProvider, appExecutorsProvider, notifierProvider);
  }

  public static PsaRepository newInstance(AppDatabase appDatabase,
      SharedPreferences sharedPreferences, PsaWebService psaWebService, AppExecutors appExecutors,
      Notifier notifier) {
    // The arguments go to the PsaRepository constructor unchanged and in the same order.
    return new PsaRepository(appDatabase, sharedPreferences, psaWebService, appExecutors, notifier);
  }
}
