/*
 * Runs as a scheduled job that makes BluetoothService rescan. onStartJob stores the job
 * parameters, binds to that service (creating it if needed) and keeps the job open. When the
 * binding arrives, the connection callback calls rescan(true), unbinds at once and ends the job
 * without rescheduling. If the system stops the job first, onStopJob unbinds instead.
 */
package com.dalrato.newgenpsa.service

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log

class BleRescanJobService : JobService() {

    private var bluetoothService: BluetoothService? = null
    private lateinit var jobParameters: JobParameters

    private val bluetoothServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            Log.d(TAG, "bluetoothServiceConnection.onServiceConnected")
            // The binder must be a BluetoothServiceBinder, because any other type makes this cast
            // throw.
            bluetoothService = (iBinder as BluetoothService.BluetoothServiceBinder).service
            bluetoothService!!.rescan(true)
            unbindService(this)
            jobFinished(jobParameters, false)
        }
        override fun onServiceDisconnected(componentName: ComponentName) {
            bluetoothService = null
        }
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
         return android.app.Service.START_STICKY
    }

    override fun onStartJob(params: JobParameters): Boolean {
        Log.d(TAG, "onStartJob. Binding service")
        val intent = Intent(this, BluetoothService::class.java)
        // Set before binding because the connection callback later passes it to jobFinished.
        jobParameters = params
        bindService(intent, bluetoothServiceConnection, Context.BIND_AUTO_CREATE)
        // True keeps the job held until the connection callback calls jobFinished.
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean {
        Log.d(TAG, "onStopJob unbinding service")
        try {
            // unbindService throws if the callback has already unbound, so the error is caught and
            // only logged.
            unbindService(bluetoothServiceConnection)
        } catch (ex: Exception) {
            Log.e(TAG, "bluetoothServiceConnection unregistered", ex)
        }
        return false
    }

    companion object {
        private const val TAG: String = "BleRescanJobService"
    }
}
