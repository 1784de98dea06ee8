/*
 * Runs as a scheduled job that reports the device's last known position to PsaRepository, or sends
 * a heartbeat without location when no position is available. Dependencies are injected in
 * onCreate, before onStartJob uses them. onStartJob returns true so the job stays open while the
 * location lookup, the Firebase token request and the repository call finish asynchronously. Every
 * success and failure path among them ends with jobFinished without rescheduling. When locations
 * keep failing, a timestamp in shared preferences limits the lost-location notice to one per day.
 */
package com.dalrato.newgenpsa.service

import android.app.Service
import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context
import android.content.Intent
import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging
import com.dalrato.newgenpsa.repo.EventResponse
import com.dalrato.newgenpsa.repo.PsaRepository
import com.dalrato.newgenpsa.ui.notify.Notifier
import com.dalrato.newgenpsa.util.LocationHelper
import com.dalrato.newgenpsa.vo.WebServiceResult
import dagger.android.AndroidInjection
import java.util.Date
import javax.inject.Inject

class LocationUpdateJobService : JobService(){

    @Inject
    lateinit var locationHelper: LocationHelper

    @Inject
    lateinit var psaRepository: PsaRepository

    @Inject
    lateinit var notifier: Notifier

    override fun onCreate() {
        AndroidInjection.inject(this) // Dagger
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        Log.e(TAG, "onStartJob")

        val psaParameters = psaRepository.getPsaParameters()
        // When the stored phone equals this fixed string, the job ends at once with no report.
        // True is still returned even though jobFinished has already run.
        if (psaParameters.phone == "XXXXXXXXXX") {
            Log.d(TAG, "onStartJob. Phone == PHONE_NUMBER. Nada que hacer *************")
            jobFinished(params, false)
            return true
        }

        locationHelper.getLastLocation { location ->
            if (location == null) { // Si no hay location no actualizamos la posicion, pero mandamos un heartbeat sin location
                Log.e(TAG, "Location is null (from LocationHelper)")
                val preferences = getSharedPreferences("DALRATO", Context.MODE_PRIVATE)
                // A missing key reads as 0, so the first failure differs from it by the whole
                // epoch time and always triggers the notice.
                val lastFailureTimeInMillis = preferences.getLong(LAST_LOCATION_FAILURE, 0L)
                val currentFailureTime = Date().time
                // Stored only when the user is reminded, so the reminder fires once a day while the
                // failures go on.
                if (currentFailureTime - lastFailureTimeInMillis > A_DAY)  { // Cada 24hs recordamos al usuario que activara location tracking
                    preferences.edit().putLong(LAST_LOCATION_FAILURE, currentFailureTime).apply()
                    Log.e(TAG, "Notificando pérdida de ubicación")
                    notifier.notifyLostLocationService()
                }
                Log.e(TAG, "No hay ubicación pero podemos enviar heartbeat")
                // If the token cannot be fetched, the job ends with neither heartbeat nor position
                // sent.
                FirebaseMessaging.getInstance().token.addOnSuccessListener { fireBaseToken ->
                    Log.d(TAG, "Token is $fireBaseToken. Calling heartbeat")
                    psaRepository.heartbeatNoLiveData(fireBaseToken, object:
                        EventResponse<WebServiceResult> {
                        override fun onSuccess(item: WebServiceResult) {
                            Log.d(TAG, "heartbeatNoLiveData onSuccess")
                            jobFinished(params, false)
                        }

                        override fun onFailure(error: String) {
                            Log.e(TAG, "heartbeatNoLiveData onFailure")
                            jobFinished(params, false)
                        }
                    })
                }.addOnFailureListener { jobFinished(params, false) }

            } else {
                Log.d(TAG, "Location is not null: getting Firebase token")
                FirebaseMessaging.getInstance().token.addOnSuccessListener { fireBaseToken ->
                    Log.d(TAG, "Token is $fireBaseToken. Calling updatePositionWithCacheNoLiveData")
                    // Success and failure both end the job with reschedule false, so a failed
                    // update is not retried for this run.
                    psaRepository.updatePositionWithCacheNoLiveData(fireBaseToken, location, object: EventResponse<WebServiceResult>{
                        override fun onSuccess(item: WebServiceResult) {
                            Log.d(TAG, "updatePositionWithCacheNoLiveData onSuccess")
                            jobFinished(params, false)
                        }
                        override fun onFailure(error: String) {
                            Log.e(TAG, "updatePositionWithCacheNoLiveData onFailure")
                            jobFinished(params, false)
                        }
                    })
                }.addOnFailureListener { jobFinished(params, false) }
            }
        }
        return true
    }

    /**
     * Returning false tells the scheduler not to retry a job it stops early.
     */
    override fun onStopJob(params: JobParameters?): Boolean {
        return false
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        return Service.START_STICKY
    }


    companion object {
        internal const val TAG = "LocationUpdateJobService"
        private const val LAST_LOCATION_FAILURE = "LAST_LOCATION_FAILURE"
        private const val A_DAY = 1000L*60L*60L*24L
    }
}
