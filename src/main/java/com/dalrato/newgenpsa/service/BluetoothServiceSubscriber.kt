/*
 * Turns broadcasts carrying Bluetooth device events into calls on a BluetoothSubscriberListener.
 * onReceive switches on the intent action, pulls the BluetoothDevice extra where the action needs
 * one, and forwards it to the matching listener method. The device is read with the typed
 * getParcelableExtra on Android 13 and later, and with the older untyped form below that. An event
 * whose device extra is missing is dropped without any call, while unknown actions are reported as
 * Bluetooth errors.
 */
package com.dalrato.newgenpsa.service

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

class BluetoothServiceSubscriber(private val bluetoothSubscriberListener: BluetoothSubscriberListener) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {

        // A null intent is logged and ignored, so it never reaches the listener.
        if (null == intent) {
            Log.d(TAG, "Intent null")
            return
        }
        // Unrecognised actions end in the same onBluetoothError call as device_bluetooth_error, so
        // the listener cannot tell them apart.
        when (intent.action) {
            "device_found" -> {
                val device =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        intent.getParcelableExtra("device_extra",
                            BluetoothDevice::class.java)
                    } else {
                        intent.getParcelableExtra<BluetoothDevice>("device_extra")
                    }
                // device_name is read with !! before the device null check, so a device_found
                // broadcast lacking it throws even when no device is attached.
                val deviceFriendlyName = intent.getStringExtra("device_name")!!

                device?.let { bluetoothSubscriberListener.onDeviceFound(device, deviceFriendlyName) }
            }
            "device_disconnected" -> {
                val device =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        intent.getParcelableExtra("device_extra",
                            BluetoothDevice::class.java)
                    } else {
                        intent.getParcelableExtra<BluetoothDevice>("device_extra")
                    }
                device?.let { bluetoothSubscriberListener.onDeviceDisconnected(it) }
            }
            "device_connected" -> {
                val device =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        intent.getParcelableExtra("device_extra",
                            BluetoothDevice::class.java)
                    } else {
                        intent.getParcelableExtra<BluetoothDevice>("device_extra")
                    }
                device?.let { bluetoothSubscriberListener.onDeviceConnected(it) }
            }
            "device_bluetooth_error" -> bluetoothSubscriberListener.onBluetoothError()
            else -> bluetoothSubscriberListener.onBluetoothError()
        }
    }

    interface BluetoothSubscriberListener {
        fun onDeviceFound(device: BluetoothDevice, deviceFriendlyName: String)
        fun onDeviceDisconnected(device: BluetoothDevice)
        fun onDeviceConnected(device: BluetoothDevice)
        fun onBluetoothError()
    }

    companion object {
        /**
         * Uses the fully qualified class name as the log tag.
         */
        private val TAG =
            BluetoothServiceSubscriber::class.java.name
    }
}
