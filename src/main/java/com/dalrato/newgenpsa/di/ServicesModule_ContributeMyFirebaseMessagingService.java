/*
 * Adds MyFirebaseMessagingService to the injector-factory map, keyed by class, so the service can
 * be injected through the subcomponent declared here. The map entry points at that subcomponent's
 * factory, not at the service itself.
 */
package com.dalrato.newgenpsa.di;

import com.dalrato.newgenpsa.service.MyFirebaseMessagingService;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(
    subcomponents = ServicesModule_ContributeMyFirebaseMessagingService.MyFirebaseMessagingServiceSubcomponent.class
)
public abstract class ServicesModule_ContributeMyFirebaseMessagingService {
  private ServicesModule_ContributeMyFirebaseMessagingService() {}

  @Binds
  @IntoMap
  @ClassKey(MyFirebaseMessagingService.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      MyFirebaseMessagingServiceSubcomponent.Factory builder);

  /**
   * No modules are listed on this subcomponent, so it can inject only what the parent component
   * already binds.
   */
  @Subcomponent
  public interface MyFirebaseMessagingServiceSubcomponent extends AndroidInjector<MyFirebaseMessagingService> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<MyFirebaseMessagingService> {}
  }
}
