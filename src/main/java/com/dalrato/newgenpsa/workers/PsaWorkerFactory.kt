package com.dalrato.newgenpsa.workers

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import javax.inject.Inject

/**
 * Gives WorkManager the app's workers with their injected dependencies. Other class names get
 * null, so WorkManager falls back to its default factory.
 */
class PsaWorkerFactory @Inject constructor(
    private val heartbeatWorkerFactory: HeartbeatWorker.Factory
) : WorkerFactory() {

    override fun createWorker(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters
    ): ListenableWorker? {
        return when (workerClassName) {
            HeartbeatWorker::class.java.name -> heartbeatWorkerFactory.create(appContext, workerParameters)
            else -> null
        }
    }
}
