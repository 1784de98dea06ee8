/*
 * Adds LoginActivity's injector factory to the class-keyed map of AndroidInjector factories. The
 * subcomponent named in the module annotation is what that factory builds, one for each activity
 * instance injected.
 */
package com.dalrato.newgenpsa.di;

import com.dalrato.newgenpsa.ui.LoginActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(
    subcomponents = ActivitiesModule_ContributeLoginActivity.LoginActivitySubcomponent.class
)
public abstract class ActivitiesModule_ContributeLoginActivity {
  /**
   * Private because the module holds only abstract bindings and is never instantiated.
   */
  private ActivitiesModule_ContributeLoginActivity() {}

  @Binds
  @IntoMap
  @ClassKey(LoginActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      LoginActivitySubcomponent.Factory builder);

  @Subcomponent
  public interface LoginActivitySubcomponent extends AndroidInjector<LoginActivity> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<LoginActivity> {}
  }
}
