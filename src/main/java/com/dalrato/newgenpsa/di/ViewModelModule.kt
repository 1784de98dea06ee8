/*
 * Binds ViewModelFactory as the ViewModelProvider.Factory. PsaViewModel goes into the ViewModel
 * map under its own class. A ViewModel with no IntoMap entry here does not appear in that map at
 * all.
 */
package com.dalrato.newgenpsa.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalrato.newgenpsa.viewmodel.PsaViewModel
import com.dalrato.newgenpsa.viewmodel.ViewModelFactory
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
abstract class ViewModelModule {
    @Binds
    abstract fun bindViewModelFactory(factory: ViewModelFactory): ViewModelProvider.Factory

    @Binds
    @IntoMap
    @ViewModelKey(PsaViewModel::class)
    abstract fun bindPsaViewModel(psaViewModel: PsaViewModel): ViewModel
}
