/*
 * Runs as a scheduled job that resends a cached panic event. Each run first reads the saved PSA
 * parameters and ends at once if the phone still holds the placeholder. Otherwise it fetches the
 * FCM token and passes it to PsaRepository.sendCachedPanicDirect. A send success, a send failure
 * or a failed token lookup each end the job with jobFinished and no reschedule. The repository is
 * field-injected in onCreate.
 */
package com.dalrato.newgenpsa.service

import android.app.Service
import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Intent
import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging
import com.dalrato.newgenpsa.repo.EventResponse
import com.dalrato.newgenpsa.repo.PsaRepository
import com.dalrato.newgenpsa.vo.WebServiceResult
import dagger.android.AndroidInjection
import javax.inject.Inject

class PanicCacheJobService : JobService() {

    companion object {
        private const val TAG = "PanicCacheJobService"
    }

    @Inject
    lateinit var psaRepository: PsaRepository


    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        Log.d(TAG, "onStartCommand()")
        // START_STICKY matters only when the service is started through startService. Scheduled
        // runs enter through onStartJob instead.
        return Service.START_STICKY
    }

    override fun onCreate() {
        AndroidInjection.inject(this)
    }


    override fun onStartJob(jobParameters: JobParameters): Boolean {
        Log.d(TAG, "onStartJob")
        // Placeholder phone means there are no saved parameters: nothing to send
        if (psaRepository.getPsaParameters().phone == "XXXXXXXXXX") {
            Log.d(TAG, "onStartJob. Phone == PHONE_NUMBER. Nada que hacer *************")
            // Passing false to jobFinished asks the scheduler not to reschedule this run.
            jobFinished(jobParameters, false)
            return true
        }

        val task = FirebaseMessaging.getInstance().token
        task.addOnSuccessListener { token ->
            psaRepository.sendCachedPanicDirect(token, object : EventResponse<WebServiceResult> {
                override fun onSuccess(item: WebServiceResult) {
                    Log.d(TAG, "onStartJob sendCachedPanicNoLiveData onSuccess")
                    jobFinished(jobParameters, false)
                }

                override fun onFailure(error: String) {
                    Log.e(TAG, "onStartJob sendCachedPanicNoLiveData onFailure")
                    jobFinished(jobParameters, false)
                }
            })
        }
        // Without this listener, a failed token lookup would leave the job open until the
        // scheduler stops it.
        task.addOnFailureListener { jobFinished(jobParameters, false) }

        // true tells the scheduler the work goes on asynchronously; the job ends only when a send
        // callback, or a failed token lookup, calls jobFinished.
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean {
        Log.d(TAG, "onStopJob")
        // Returning false means a job stopped early by the system is dropped rather than retried.
        return false
    }


}
