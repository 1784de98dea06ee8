/*
 * Wires PrivacyPolicyActivity into class-keyed injection: its subcomponent factory goes into the
 * AndroidInjector.Factory map. The subcomponent declared on the module performs the injection.
 */
package com.dalrato.newgenpsa.di;

import com.dalrato.newgenpsa.ui.PrivacyPolicyActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(
    subcomponents = ActivitiesModule_ContributePrivacyPolicyActivity.PrivacyPolicyActivitySubcomponent.class
)
public abstract class ActivitiesModule_ContributePrivacyPolicyActivity {
  private ActivitiesModule_ContributePrivacyPolicyActivity() {}

  @Binds
  @IntoMap
  @ClassKey(PrivacyPolicyActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      PrivacyPolicyActivitySubcomponent.Factory builder);

  /**
   * Extends AndroidInjector<PrivacyPolicyActivity>, so its inject method takes that activity, and
   * with no modules listed it sees only the parent component's bindings.
   */
  @Subcomponent
  public interface PrivacyPolicyActivitySubcomponent extends AndroidInjector<PrivacyPolicyActivity> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<PrivacyPolicyActivity> {}
  }
}
