/*
 * Root Dagger component. The builder must be given the Application before build, and it exposes
 * that Application to every module. inject fills NewgenPsaApp's fields, including the dispatching
 * injector.
 */
package com.dalrato.newgenpsa.di

import android.app.Application
import com.dalrato.newgenpsa.NewgenPsaApp
import dagger.BindsInstance
import dagger.Component
import dagger.android.AndroidInjectionModule
import javax.inject.Singleton

@Singleton
@Component(modules = [AndroidInjectionModule::class, AppModules::class])
interface AppComponent {
    @Component.Builder
    interface Builder {
        @BindsInstance
        fun application(application: Application): Builder

        fun build(): AppComponent
    }

    fun inject(application: NewgenPsaApp)
}
