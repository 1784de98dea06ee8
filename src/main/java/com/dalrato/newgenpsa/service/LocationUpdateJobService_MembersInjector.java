/*
 * Fills the repository, notifier and location helper fields of LocationUpdateJobService, each
 * through its own static setter that assigns the given object directly.
 */
package com.dalrato.newgenpsa.service;

import com.dalrato.newgenpsa.repo.PsaRepository;
import com.dalrato.newgenpsa.ui.notify.Notifier;
import com.dalrato.newgenpsa.util.LocationHelper;

/**
 * Sets the @Inject fields of LocationUpdateJobService; its subcomponent in DaggerAppComponent calls these.
 */
public final class LocationUpdateJobService_MembersInjector {
  /**
   * Static methods only; the private constructor blocks instances.
   */
  private LocationUpdateJobService_MembersInjector() {
  }

  public static void injectPsaRepository(LocationUpdateJobService instance, PsaRepository psaRepository) {
    // This is a direct assignment, so the target field cannot be private, and the same holds for
    // the other two setters.
    instance.psaRepository = psaRepository;
  }

  public static void injectNotifier(LocationUpdateJobService instance, Notifier notifier) {
    instance.notifier = notifier;
  }

  public static void injectLocationHelper(LocationUpdateJobService instance, LocationHelper locationHelper) {
    instance.locationHelper = locationHelper;
  }
}
