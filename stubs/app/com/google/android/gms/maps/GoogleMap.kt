/*
 * Stand-in for Google Maps' GoogleMap: nothing is drawn; each camera move is logged under the tag
 * "GoogleMap".
 */
package com.google.android.gms.maps

import android.util.Log

class GoogleMap internal constructor() {
    var isMyLocationEnabled = false

    fun moveCamera(update: CameraUpdate) {
        Log.d(TAG, "moveCamera $update")
    }

    fun animateCamera(update: CameraUpdate) {
        Log.d(TAG, "animateCamera $update")
    }

    companion object {
        private const val TAG = "GoogleMap"
    }
}
