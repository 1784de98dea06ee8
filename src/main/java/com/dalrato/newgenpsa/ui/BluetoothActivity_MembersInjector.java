package com.dalrato.newgenpsa.ui;

import com.dalrato.newgenpsa.viewmodel.ViewModelFactory;

/**
 * Sets the @Inject fields of BluetoothActivity; its subcomponent in DaggerAppComponent calls these.
 */
public final class BluetoothActivity_MembersInjector {
  private BluetoothActivity_MembersInjector() {
  }

  public static void injectViewModelFactory(BluetoothActivity instance, ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
