/*
 * Gives PanicCacheJobService its own injector: the subcomponent factory is bound into the
 * class-keyed AndroidInjector.Factory map. A lookup by that class builds the subcomponent, which
 * injects the service's members.
 */
package com.dalrato.newgenpsa.di;

import com.dalrato.newgenpsa.service.PanicCacheJobService;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(
    subcomponents = ServicesModule_ContributePanicCacheJobService.PanicCacheJobServiceSubcomponent.class
)
public abstract class ServicesModule_ContributePanicCacheJobService {
  private ServicesModule_ContributePanicCacheJobService() {}

  /**
   * A class key may appear only once in a component's map, so this must stay the only entry for
   * PanicCacheJobService.
   */
  @Binds
  @IntoMap
  @ClassKey(PanicCacheJobService.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      PanicCacheJobServiceSubcomponent.Factory builder);

  @Subcomponent
  public interface PanicCacheJobServiceSubcomponent extends AndroidInjector<PanicCacheJobService> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<PanicCacheJobService> {}
  }
}
