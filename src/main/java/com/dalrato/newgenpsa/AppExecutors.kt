/*
 * Hands out three shared executors: one that runs disk tasks one at a time in the order they are
 * submitted, a pool of 16 threads for network work, and one that posts work to the UI thread.
 * Dagger builds the single instance through the no-argument constructor. The primary constructor
 * lets a caller pass in other executors.
 */
package com.dalrato.newgenpsa

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AppExecutors(
    private val diskIoExecutor: Executor,
    private val networkExecutor: Executor,
    private val mainThreadExecutor: Executor
) {

    @Inject
    constructor() : this(
        Executors.newSingleThreadExecutor(),
        Executors.newFixedThreadPool(16),
        MainThreadExecutor()
    )

    fun diskIO(): Executor = diskIoExecutor

    fun network(): Executor = networkExecutor

    fun mainThread(): Executor = mainThreadExecutor

    // Runs the posted commands on the UI thread.
    private class MainThreadExecutor : Executor {
        private val mainThreadHandler = Handler(Looper.getMainLooper())
        override fun execute(command: Runnable) {
            // post only queues the command on the main looper, so it runs later even when the
            // caller is already on the UI thread.
            mainThreadHandler.post(command)
        }
    }
}
