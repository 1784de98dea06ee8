/*
 * Assigns the view-model factory and preferences fields of PrivacyPolicyActivity through two
 * static setters.
 */
package com.dalrato.newgenpsa.ui;

import android.content.SharedPreferences;
import com.dalrato.newgenpsa.viewmodel.ViewModelFactory;

/**
 * Sets the @Inject fields of PrivacyPolicyActivity; its subcomponent in DaggerAppComponent calls these.
 */
public final class PrivacyPolicyActivity_MembersInjector {
  /**
   * Static methods only, so it is never instantiated.
   */
  private PrivacyPolicyActivity_MembersInjector() {
  }

  public static void injectViewModelFactory(PrivacyPolicyActivity instance, ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectPreferences(PrivacyPolicyActivity instance, SharedPreferences preferences) {
    // Writes the field directly, so preferences cannot be private in the activity.
    instance.preferences = preferences;
  }
}
