/*
 * Copies the injected dispatcher and worker factory onto an application's fields, with one static
 * setter per field.
 */
package com.dalrato.newgenpsa;

import com.dalrato.newgenpsa.workers.PsaWorkerFactory;
import dagger.android.DispatchingAndroidInjector;

/**
 * Sets the @Inject fields of NewgenPsaApp; AppComponent.inject calls these.
 */
public final class NewgenPsaApp_MembersInjector {
  /**
   * Holds only static methods, so it is never instantiated.
   */
  private NewgenPsaApp_MembersInjector() {
  }

  public static void injectDispatchingAndroidInjector(NewgenPsaApp instance, DispatchingAndroidInjector<Object> dispatchingAndroidInjector) {
    // Writes the field directly, so the field cannot be private.
    instance.dispatchingAndroidInjector = dispatchingAndroidInjector;
  }

  public static void injectPsaWorkerFactory(NewgenPsaApp instance, PsaWorkerFactory psaWorkerFactory) {
    instance.psaWorkerFactory = psaWorkerFactory;
  }
}
