/*
 * Registers a subcomponent factory for BluetoothActivity in Dagger's class-keyed map of injector
 * factories. The activity is then member-injected through its own subcomponent, which is created
 * from the parent component.
 */
package com.dalrato.newgenpsa.di;

import com.dalrato.newgenpsa.ui.BluetoothActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(
    subcomponents = ActivitiesModule_ContributeBluetoothActivity.BluetoothActivitySubcomponent.class
)
public abstract class ActivitiesModule_ContributeBluetoothActivity {
  private ActivitiesModule_ContributeBluetoothActivity() {}

  /**
   * The map key is BluetoothActivity.class, and a second binding with the same key in one
   * component fails Dagger's duplicate-key check.
   */
  @Binds
  @IntoMap
  @ClassKey(BluetoothActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      BluetoothActivitySubcomponent.Factory builder);

  @Subcomponent
  public interface BluetoothActivitySubcomponent extends AndroidInjector<BluetoothActivity> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<BluetoothActivity> {}
  }
}
