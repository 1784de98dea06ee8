/*
 * Makes LocationUpdateJobService injectable through dagger.android: this binding puts its
 * subcomponent factory into the class-keyed factory map. That factory creates a subcomponent whose
 * inject call fills the job service's members.
 */
package com.dalrato.newgenpsa.di;

import com.dalrato.newgenpsa.service.LocationUpdateJobService;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(
    subcomponents = ServicesModule_ContributeLocationUpdateJobService.LocationUpdateJobServiceSubcomponent.class
)
public abstract class ServicesModule_ContributeLocationUpdateJobService {
  /**
   * Never instantiated: the module is abstract and only declares bindings.
   */
  private ServicesModule_ContributeLocationUpdateJobService() {}

  @Binds
  @IntoMap
  @ClassKey(LocationUpdateJobService.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      LocationUpdateJobServiceSubcomponent.Factory builder);

  @Subcomponent
  public interface LocationUpdateJobServiceSubcomponent extends AndroidInjector<LocationUpdateJobService> {
    /**
     * Receives the service instance through AndroidInjector.Factory's create method and returns
     * the subcomponent that injects it.
     */
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<LocationUpdateJobService> {}
  }
}
