/*
 * Supplies LocationHelper by calling SharedPreferenceModule.providesLocationHelper with the
 * Application taken from the provider. Nothing is cached, so each get() builds a new helper unless
 * a scope wraps this factory.
 */
package com.dalrato.newgenpsa.di;

import android.app.Application;

import com.dalrato.newgenpsa.util.LocationHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SharedPreferenceModule_ProvidesLocationHelperFactory implements Factory<LocationHelper> {
  private final SharedPreferenceModule module;

  private final Provider<Application> applicationProvider;

  public SharedPreferenceModule_ProvidesLocationHelperFactory(SharedPreferenceModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  /**
   * Reads the Application provider on every call, then defers to the static method below.
   */
  @Override
  public LocationHelper get() {
    return providesLocationHelper(module, applicationProvider.get());
  }

  /**
   * Equivalent to calling the constructor with the same two arguments.
   */
  public static SharedPreferenceModule_ProvidesLocationHelperFactory create(
      SharedPreferenceModule module, Provider<Application> applicationProvider) {
    return new SharedPreferenceModule_ProvidesLocationHelperFactory(module, applicationProvider);
  }

  /**
   * Static so a caller can get the helper straight from a module instance without building a
   * factory, and checkNotNullFromProvides throws NullPointerException if the module returns null.
   */
  public static LocationHelper providesLocationHelper(SharedPreferenceModule instance,
      Application application) {
    return Preconditions.checkNotNullFromProvides(instance.providesLocationHelper(application));
  }
}
