/*
 * Provides the preferences store, a location helper and a notifier, all built from the Application
 * bound in AppComponent.
 */
package com.dalrato.newgenpsa.di

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.dalrato.newgenpsa.ui.notify.Notifier
import com.dalrato.newgenpsa.util.LocationHelper
import dagger.Module
import dagger.Provides

@Module
class SharedPreferenceModule {
    /**
     * This file name, not Constants.PREFERENCES_FILE, decides which store injected preferences
     * use.
     */
    @Provides
    fun providesSharedPreferences(application: Application): SharedPreferences =
        application.applicationContext.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE)

    /**
     * Neither this binding nor the next one is scoped, so every injection point gets a fresh
     * LocationHelper or Notifier.
     */
    @Provides
    fun providesLocationHelper(application: Application) = LocationHelper(application)

    @Provides
    fun providesNotifier(application: Application) = Notifier(application)

    companion object {
        private const val PREFERENCES_FILE = "CAMPI"
    }

}
