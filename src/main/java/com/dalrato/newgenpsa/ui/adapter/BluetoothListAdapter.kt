package com.dalrato.newgenpsa.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalrato.newgenpsa.R
import com.dalrato.newgenpsa.vo.BluetoothDeviceRow

/**
 * Rows come from devices; code that changes that list must notify the adapter itself.
 */
class BluetoothListAdapter : RecyclerView.Adapter<BluetoothListAdapter.DeviceViewHolder>() {
    var devices: ArrayList<BluetoothDeviceRow> = ArrayList()
    inner class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var deviceName: TextView
        var deviceSync: Button
        var connecting: ProgressBar
        init {
            this.deviceName = itemView.findViewById(R.id.deviceName)
            this.deviceSync = itemView.findViewById(R.id.deviceSync)
            this.connecting = itemView.findViewById(R.id.connecting)
        }
    }
    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {

        // create a new view
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.bluetooth_list_item, parent, false)
        return DeviceViewHolder(v)

    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: DeviceViewHolder, i: Int) {

        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        var item = devices[i];
        holder.deviceName.text = item.name
        holder.deviceSync.isEnabled = item.isEnableConnect
        // Reads bindingAdapterPosition at click time instead of capturing i, so the index stays
        // right after items move without a rebind. It is NO_POSITION (-1) while the row is being
        // removed, and that value is passed on unchecked.
        holder.deviceSync.setOnClickListener { v ->
            deviceSelectedListener?.onDeviceSelected(holder.bindingAdapterPosition)
        }
        // Both branches set visibility because holders are recycled. INVISIBLE keeps the bar's
        // space, so the row layout doesn't shift.
        if (item.isConnecting) {
            holder.connecting.progress = 50
            holder.connecting.visibility = View.VISIBLE
        } else {
            holder.connecting.visibility = View.INVISIBLE
        }
    }

    interface DeviceSelectedListener {
        fun onDeviceSelected(position: Int)
    }

    private var deviceSelectedListener: DeviceSelectedListener? = null
    fun setDeviceSelectedListener(deviceSelectedListener: DeviceSelectedListener) {
        this.deviceSelectedListener = deviceSelectedListener
    }
    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount() = devices.size
}
