/*
 * Sets up the process when it starts. onCreate builds the Dagger graph, injects this application's
 * fields, and then starts WorkManager with a worker factory taken from that graph. androidInjector
 * hands the filled dispatching injector to dagger.android, so activities and services created
 * later can be injected.
 */
package com.dalrato.newgenpsa

import android.app.Application
import android.util.Log
import androidx.work.Configuration
import androidx.work.WorkManager
import com.dalrato.newgenpsa.di.DaggerAppComponent
import com.dalrato.newgenpsa.workers.PsaWorkerFactory
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import javax.inject.Inject

class NewgenPsaApp : Application(), HasAndroidInjector {

    companion object {
        val TAG: String = NewgenPsaApp::class.java.simpleName
    }

    @Inject
    lateinit var dispatchingAndroidInjector: DispatchingAndroidInjector<Any>

    @Inject
    lateinit var psaWorkerFactory: PsaWorkerFactory

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "onCreate")
        // The injection must come first: reading psaWorkerFactory before it is injected throws
        // UninitializedPropertyAccessException.
        DaggerAppComponent.builder().application(this)
            .build().inject(this)

        val configuration = Configuration.Builder()
            .setWorkerFactory(psaWorkerFactory)
            .build()

        // A WorkManager may be set up only once per process, and it has to be set up before
        // anything asks for it, so this call sits in onCreate.
        WorkManager.initialize(this, configuration)
    }

    override fun androidInjector(): AndroidInjector<Any> {
        Log.d(TAG, "androidInjector()")
        return dispatchingAndroidInjector
    }
}
