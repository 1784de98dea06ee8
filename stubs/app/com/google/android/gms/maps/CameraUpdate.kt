/*
 * Stand-in for Google Maps' CameraUpdate: says what the move does.
 */
package com.google.android.gms.maps

class CameraUpdate internal constructor(private val description: String) {
    override fun toString() = description
}
