package com.dalrato.newgenpsa.service;

import com.dalrato.newgenpsa.repo.PsaRepository;
import com.dalrato.newgenpsa.util.LocationHelper;

/**
 * Sets the @Inject fields of BluetoothService; its subcomponent in DaggerAppComponent calls these.
 */
public final class BluetoothService_MembersInjector {
  private BluetoothService_MembersInjector() {
  }

  public static void injectPsaRepository(BluetoothService instance, PsaRepository psaRepository) {
    instance.psaRepository = psaRepository;
  }

  public static void injectLocationHelper(BluetoothService instance, LocationHelper locationHelper) {
    instance.locationHelper = locationHelper;
  }
}
