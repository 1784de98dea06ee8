package com.dalrato.newgenpsa.ui;

import com.dalrato.newgenpsa.util.LocationHelper;
import com.dalrato.newgenpsa.viewmodel.ViewModelFactory;

/**
 * Sets the @Inject fields of MainActivity; its subcomponent in DaggerAppComponent calls these.
 */
public final class MainActivity_MembersInjector {
  private MainActivity_MembersInjector() {
  }

  public static void injectViewModelFactory(MainActivity instance, ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectLocationHelper(MainActivity instance, LocationHelper locationHelper) {
    instance.locationHelper = locationHelper;
  }
}
