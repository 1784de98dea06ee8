/*
 * Stand-in for Play services' LocationServices (a host program that can't be had here): the fused
 * client hands on to Android's LocationManager.
 */
package com.google.android.gms.location

import android.content.Context

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)
}
