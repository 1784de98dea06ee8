/*
 * Stand-in for Google Maps' OnMapReadyCallback (the map renderer can't be had here).
 */
package com.google.android.gms.maps

interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}
