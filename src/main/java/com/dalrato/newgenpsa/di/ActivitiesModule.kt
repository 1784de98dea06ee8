/*
 * Each method makes Dagger generate a subcomponent for one activity, so that activity's fields can
 * be injected. If an activity is not listed here, it has no injector factory, and the dispatching
 * injector throws when that activity asks to be injected.
 */
package com.dalrato.newgenpsa.di

import com.dalrato.newgenpsa.ui.BluetoothActivity
import com.dalrato.newgenpsa.ui.LoginActivity
import com.dalrato.newgenpsa.ui.MainActivity
import com.dalrato.newgenpsa.ui.PrivacyPolicyActivity
import dagger.Module
import dagger.android.ContributesAndroidInjector

@Module
abstract class ActivitiesModule {
    @ContributesAndroidInjector
    abstract fun contributeMainActivity(): MainActivity

    @ContributesAndroidInjector
    abstract fun contributeLoginActivity(): LoginActivity

    @ContributesAndroidInjector
    abstract fun contributePrivacyPolicyActivity(): PrivacyPolicyActivity

    @ContributesAndroidInjector()
    abstract fun contributeBluetoothActivity(): BluetoothActivity
}
