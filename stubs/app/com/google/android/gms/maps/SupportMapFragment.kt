/*
 * Stand-in for Google Maps' SupportMapFragment: an empty view in place of the map. getMapAsync
 * calls back on the main thread once the fragment's view exists.
 */
package com.google.android.gms.maps

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment

class SupportMapFragment : Fragment() {
    private val googleMap = GoogleMap()
    private val pending = mutableListOf<OnMapReadyCallback>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pending.forEach { callBack(it) }
        pending.clear()
    }

    fun getMapAsync(callback: OnMapReadyCallback) {
        if (view != null) callBack(callback) else pending.add(callback)
    }

    private fun callBack(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(googleMap) }
    }
}
