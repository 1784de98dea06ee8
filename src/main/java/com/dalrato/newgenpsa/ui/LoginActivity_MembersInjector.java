package com.dalrato.newgenpsa.ui;

import com.dalrato.newgenpsa.viewmodel.ViewModelFactory;

/**
 * Sets the @Inject fields of LoginActivity; its subcomponent in DaggerAppComponent calls these.
 */
public final class LoginActivity_MembersInjector {
  private LoginActivity_MembersInjector() {
  }

  public static void injectViewModelFactory(LoginActivity instance, ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
