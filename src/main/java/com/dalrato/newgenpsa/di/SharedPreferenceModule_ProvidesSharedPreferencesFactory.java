/*
 * Dagger factory for the preferences binding: create() and the constructor only store the module
 * and the Application provider, and each get() resolves the Application and hands both to the
 * static providesSharedPreferences, where the module method does the work. That static method can
 * also be called directly by code that already holds a module and an Application, bypassing the
 * provider.
 */
package com.dalrato.newgenpsa.di;

import android.app.Application;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies SharedPreferences from SharedPreferenceModule using the Application. Nothing is cached
 * here; the Application hands back the same preferences for the same file name.
 */
public final class SharedPreferenceModule_ProvidesSharedPreferencesFactory implements Factory<SharedPreferences> {
  private final SharedPreferenceModule module;

  private final Provider<Application> applicationProvider;

  public SharedPreferenceModule_ProvidesSharedPreferencesFactory(SharedPreferenceModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public SharedPreferences get() {
    return providesSharedPreferences(module, applicationProvider.get());
  }

  public static SharedPreferenceModule_ProvidesSharedPreferencesFactory create(
      SharedPreferenceModule module, Provider<Application> applicationProvider) {
    return new SharedPreferenceModule_ProvidesSharedPreferencesFactory(module, applicationProvider);
  }

  public static SharedPreferences providesSharedPreferences(SharedPreferenceModule instance,
      Application application) {
    // checkNotNullFromProvides throws a NullPointerException when the module method returns null,
    // so a null fails at the request instead of being injected.
    return Preconditions.checkNotNullFromProvides(instance.providesSharedPreferences(application));
  }
}
