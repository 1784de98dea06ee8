/*
 * Lets MainActivity receive members injection: the factory bound here is stored under
 * MainActivity.class, and the subcomponent it creates injects the given activity instance.
 */
package com.dalrato.newgenpsa.di;

import com.dalrato.newgenpsa.ui.MainActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(
    subcomponents = ActivitiesModule_ContributeMainActivity.MainActivitySubcomponent.class
)
public abstract class ActivitiesModule_ContributeMainActivity {
  private ActivitiesModule_ContributeMainActivity() {}

  @Binds
  @IntoMap
  @ClassKey(MainActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      MainActivitySubcomponent.Factory builder);

  @Subcomponent
  public interface MainActivitySubcomponent extends AndroidInjector<MainActivity> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<MainActivity> {}
  }
}
