/*
 * Stand-in for Google Maps' CameraUpdateFactory.
 */
package com.google.android.gms.maps

import com.google.android.gms.maps.model.LatLng

/**
 * Unlike the Maps SDK, this works without any map initialization.
 */
object CameraUpdateFactory {
    @JvmStatic
    fun newLatLng(latLng: LatLng) = CameraUpdate("to ${latLng.latitude},${latLng.longitude}")

    @JvmStatic
    fun zoomTo(zoom: Float) = CameraUpdate("zoom $zoom")
}
