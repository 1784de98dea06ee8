/*
 * Assigns the notifier and repository fields of MyFirebaseMessagingService through two static
 * setters.
 */
package com.dalrato.newgenpsa.service;

import com.dalrato.newgenpsa.repo.PsaRepository;
import com.dalrato.newgenpsa.ui.notify.Notifier;

/**
 * Sets the @Inject fields of MyFirebaseMessagingService; its subcomponent in DaggerAppComponent calls these.
 */
public final class MyFirebaseMessagingService_MembersInjector {
  /**
   * Static methods only; the private constructor blocks instances.
   */
  private MyFirebaseMessagingService_MembersInjector() {
  }

  public static void injectNotifier(MyFirebaseMessagingService instance, Notifier notifier) {
    // These are direct field writes, so the fields cannot be private.
    instance.notifier = notifier;
  }

  public static void injectPsaRepository(MyFirebaseMessagingService instance, PsaRepository psaRepository) {
    instance.psaRepository = psaRepository;
  }
}
