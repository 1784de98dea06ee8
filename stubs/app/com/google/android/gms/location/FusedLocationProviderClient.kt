/*
 * Stand-in for Play services' FusedLocationProviderClient. It hands on to Android's LocationManager:
 * the answer is the newest fix that an enabled provider knows (high accuracy asks GPS first), or
 * null when there is none; a missing permission fails the task.
 */
package com.google.android.gms.location

import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FusedLocationProviderClient(context: Context) {
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    val lastLocation: Task<Location>
        get() = newestFix(Priority.PRIORITY_BALANCED_POWER_ACCURACY)

    fun getCurrentLocation(priority: Int, cancellationToken: CancellationToken): Task<Location> =
        if (cancellationToken.isCancellationRequested) Tasks.forCanceled() else newestFix(priority)

    private fun newestFix(priority: Int): Task<Location> = try {
        val fixes = locationManager.getProviders(true).mapNotNull { locationManager.getLastKnownLocation(it) }
        val gps = fixes.filter { it.provider == LocationManager.GPS_PROVIDER }
        val chosen = if (priority == Priority.PRIORITY_HIGH_ACCURACY && gps.isNotEmpty()) gps else fixes
        Tasks.forResult<Location>(chosen.maxByOrNull { it.time })
    } catch (e: SecurityException) {
        Tasks.forException(e)
    }
}
