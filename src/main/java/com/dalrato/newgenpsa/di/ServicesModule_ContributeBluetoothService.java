/*
 * Registers BluetoothService in the class-keyed map of injector factories. The service is then
 * member-injected by its own subcomponent, the one named in this module's subcomponents list.
 */
package com.dalrato.newgenpsa.di;

import com.dalrato.newgenpsa.service.BluetoothService;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(
    subcomponents = ServicesModule_ContributeBluetoothService.BluetoothServiceSubcomponent.class
)
public abstract class ServicesModule_ContributeBluetoothService {
  private ServicesModule_ContributeBluetoothService() {}

  /**
   * The key must be the service's own class, because the injector lookup uses the instance's
   * runtime class, so a subclass would not find this entry.
   */
  @Binds
  @IntoMap
  @ClassKey(BluetoothService.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      BluetoothServiceSubcomponent.Factory builder);

  @Subcomponent
  public interface BluetoothServiceSubcomponent extends AndroidInjector<BluetoothService> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<BluetoothService> {}
  }
}
