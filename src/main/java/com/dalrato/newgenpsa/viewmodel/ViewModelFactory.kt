/*
 * Looks up the provider bound to the requested ViewModel class and returns what that provider
 * builds.
 */
package com.dalrato.newgenpsa.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton

/**
 * Builds each view model from the provider bound to its class in ViewModelModule.
 */
@Singleton
class ViewModelFactory @Inject constructor(
    private val creators: Map<Class<out ViewModel>, @JvmSuppressWildcards Provider<ViewModel>>
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The lookup is by exact class, so a class with no binding throws, even when it is a
        // subclass of a bound one.
        val creator = creators[modelClass] ?: throw IllegalArgumentException("unknown model class $modelClass")
        return creator.get() as T
    }
}
