/*
 * Sends a once-a-day heartbeat to the server with the stored phone number and the device's current
 * FCM token. startWorker schedules it as unique periodic work that needs a connected network, and
 * stopWorker cancels it by the same unique name. Each run goes through startWork. It reads the
 * phone number from SharedPreferences, asks Firebase for the token, then enqueues
 * heartbeatNoLiveData. The Retrofit callback completes the work's future. The injected executors,
 * web service and preferences arrive through Factory alongside the assisted Context and
 * WorkerParameters.
 */
package com.dalrato.newgenpsa.workers

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.common.util.concurrent.ListenableFuture
import com.google.firebase.messaging.FirebaseMessaging
import com.dalrato.newgenpsa.AppExecutors
import com.dalrato.newgenpsa.vo.WebServiceResult
import com.dalrato.newgenpsa.ws.PsaWebService
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import java.util.concurrent.TimeUnit
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HeartbeatWorker@AssistedInject constructor(
    @Assisted
    applicationContext: Context,
    @Assisted
    params: WorkerParameters,
    private val appExecutors: AppExecutors,
    private val psaWebService: PsaWebService,
    private val sharedPreferences: SharedPreferences
) : ListenableWorker(applicationContext, params) {

    companion object {
        /**
         * Unique-work key; startWorker and stopWorker must use the same value or cancelling would
         * miss the scheduled work.
         */
        private const val NAME = "HEARTBEAT_WORK"
        internal const val TAG = "HeartbeatWorker"

        fun startWorker(context: Context) {
            Log.i(TAG, "Iniciando HeartbeatWorker")
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            val request = PeriodicWorkRequest
                .Builder(HeartbeatWorker::class.java, 1, TimeUnit.DAYS)
                .setConstraints(constraints)
                .build()
            // KEEP leaves an already enqueued HEARTBEAT_WORK in place and drops this new request,
            // so repeated startWorker calls do not reset the daily schedule.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(NAME, ExistingPeriodicWorkPolicy.KEEP, request)
        }

        fun stopWorker(context: Context) {
            Log.i(TAG, "Deteniendo HeartbeatWorker")
            WorkManager.getInstance(context).cancelUniqueWork(NAME)
        }
    }

    @AssistedFactory
    interface Factory {
        fun create(appContext: Context, params: WorkerParameters): HeartbeatWorker
    }

    override fun startWork(): ListenableFuture<Result> {
        // The future completes only when completer is set from a later callback, so the work stays
        // running while the token and HTTP requests are pending; the string returned at the end of
        // this block is only a debug label.
        return CallbackToFutureAdapter.getFuture {completer ->
            val phoneNumber: String? = sharedPreferences.getString("PHONE_NUMBER", null)
            // Without a phone number there is nothing to identify the device, so the run fails at
            // once with no network call.
            if (phoneNumber == null) {
                Log.e(TAG, "Número de teléfono no existe, no se puede enviar heartbeat")
                completer.set(Result.failure())
            } else {
                // El heartbeat se envía junto con el token de FCM
                FirebaseMessaging.getInstance().token.addOnCompleteListener(appExecutors.network(), {task ->
                    if (task.isSuccessful) {
                        val fcmToken: String = task.result!!

                        Log.d(TAG, "Enviando Heartbeat")
                        // This listener runs on the network executor, so the Retrofit enqueue
                        // starts from there.
                        psaWebService.heartbeatNoLiveData(phoneNumber, fcmToken).enqueue(object : Callback<WebServiceResult>{
                            override fun onResponse(call: Call<WebServiceResult>, response: Response<WebServiceResult>) {
                                if (response.isSuccessful) {
                                    val result : WebServiceResult? = response.body()
                                    // Success needs both an HTTP 2xx and a body whose code is 200.
                                    // A null body fails, a null code fails, and so does a body
                                    // code of 500 inside an HTTP 200.
                                    if (result?.code != null && result.code!! == 200) {
                                        Log.i(TAG, "Heartbeat enviado")
                                        completer.set(Result.success())
                                    } else {
                                        Log.w(TAG, "Axelia respondió " + result + " al mandar heartbeat")
                                        completer.set(Result.failure())
                                    }
                                } else {
                                    Log.e(TAG, "Servidor respondió con código " + response.code() + " al mandar heartbeat")
                                    completer.set(Result.failure())
                                }
                            }

                            override fun onFailure(call: Call<WebServiceResult>, t: Throwable) {
                                Log.e(TAG, "Error de comunicaciones al mandar heartbeat", t);
                                // A transport error completes the future exceptionally rather than
                                // with Result.failure().
                                completer.setException(t)
                            }

                        })
                    } else {
                        Log.e(TAG, "No fue posible recuperar token de FCM, no se puede enviar heartbeat")
                        completer.set(Result.failure())
                    }
                })
            }
            "heartbeatNoLiveData() web service call"
        }
    }
}
