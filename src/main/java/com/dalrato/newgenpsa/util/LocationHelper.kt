/*
 * Wraps the fused location provider to hand a Location to a caller's callback. The result is
 * either the cached last known fix or one fresh fix at balanced power accuracy. Both methods
 * return at once, and the result arrives later through the Task listeners.
 */
package com.dalrato.newgenpsa.util

import android.content.Context
import android.location.Location
import android.util.Log
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import javax.inject.Singleton

@Singleton
class LocationHelper(context: Context) {
    private val fusedLocationProviderClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context)

    fun getLastLocation(callback:(Location?) -> Unit) {
        Log.d(TAG, "getLastLocation (1)")
        // lastLocation can succeed with a null value when no fix is cached, so the callback
        // receives null both in that case and on failure.
        val locationResult = fusedLocationProviderClient.lastLocation
        locationResult.addOnSuccessListener { location->
            Log.d(TAG, "getLastLocation (2) location = $location")
            callback(location)
        }
        locationResult.addOnFailureListener {
            Log.e(TAG, "getLastLocation (3) location = null")
            callback(null)
        }
    }

    fun requestOneLocationUpdate(callback:(Location?) -> Unit) {
        Log.d(TAG, "requestOneLocationUpdate")
        // A fresh CancellationTokenSource is created inline and not kept, so nothing outside can
        // cancel this request.
        fusedLocationProviderClient.getCurrentLocation(
            Priority.PRIORITY_BALANCED_POWER_ACCURACY,
            CancellationTokenSource().token,
        ).addOnCompleteListener { task ->
            if (task.isSuccessful && task.result != null) {
                // The callback runs only when the task succeeds with a non-null Location.
                task.result.apply {
                    Log.d(TAG, "Location: lat = $latitude, lng = $longitude")
                    callback(this)
                    return@addOnCompleteListener
                }
            }
            else {
                // On failure or a null result this only logs; the callback is never invoked, so a
                // caller waiting on it receives nothing.
                Log.e(TAG, "Location not available: ${task.exception?.message}")
                return@addOnCompleteListener
            }
        }
    }

    companion object {
        val TAG: String = LocationHelper::class.java.simpleName
    }
}
