/*
 * Each method makes Dagger generate a subcomponent for one of the four services, which lets that
 * service be injected through the dispatching injector. If a service is missing from this list, it
 * has no injector factory, and asking to inject it throws at runtime.
 */
package com.dalrato.newgenpsa.di

import com.dalrato.newgenpsa.service.BluetoothService
import com.dalrato.newgenpsa.service.LocationUpdateJobService
import com.dalrato.newgenpsa.service.MyFirebaseMessagingService
import com.dalrato.newgenpsa.service.PanicCacheJobService
import dagger.Module
import dagger.android.ContributesAndroidInjector

@Module
abstract class ServicesModule {
    @ContributesAndroidInjector
    abstract fun contributeLocationUpdateJobService(): LocationUpdateJobService

    @ContributesAndroidInjector
    abstract fun contributeMyFirebaseMessagingService(): MyFirebaseMessagingService

    @ContributesAndroidInjector
    abstract fun contributePanicCacheJobService(): PanicCacheJobService

    @ContributesAndroidInjector
    abstract fun contributeBluetoothService(): BluetoothService
}
