/*
 * Groups the six modules, so AppComponent lists a single entry and gets all of their bindings.
 */
package com.dalrato.newgenpsa.di

import dagger.Module

@Module(
    includes =
    [DatabaseModule::class,
        ViewModelModule::class,
        ActivitiesModule::class,
        SharedPreferenceModule::class,
        WebServiceModule::class,
        ServicesModule::class]
)
abstract class AppModules
