/*
 * Produces a Notifier from SharedPreferenceModule.providesNotifier, passing the Application
 * supplied by its provider. The factory keeps only the module and the provider, so every get()
 * yields whatever the module returns on that call.
 */
package com.dalrato.newgenpsa.di;

import android.app.Application;

import com.dalrato.newgenpsa.ui.notify.Notifier;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SharedPreferenceModule_ProvidesNotifierFactory implements Factory<Notifier> {
  private final SharedPreferenceModule module;

  private final Provider<Application> applicationProvider;

  public SharedPreferenceModule_ProvidesNotifierFactory(SharedPreferenceModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  /**
   * The provider is resolved at call time, not in the constructor, so the Application is fetched
   * again on each call.
   */
  @Override
  public Notifier get() {
    return providesNotifier(module, applicationProvider.get());
  }

  public static SharedPreferenceModule_ProvidesNotifierFactory create(
      SharedPreferenceModule module, Provider<Application> applicationProvider) {
    return new SharedPreferenceModule_ProvidesNotifierFactory(module, applicationProvider);
  }

  /**
   * A null from the module is rejected here with a NullPointerException instead of reaching the
   * caller.
   */
  public static Notifier providesNotifier(SharedPreferenceModule instance, Application application) {
    return Preconditions.checkNotNullFromProvides(instance.providesNotifier(application));
  }
}
