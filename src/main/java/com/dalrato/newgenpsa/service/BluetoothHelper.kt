/*
 * Holds Bluetooth helpers for the service code. One function builds full 128-bit UUIDs from 16-bit
 * short codes. Two post the same style of warning notification: one uses caller-supplied text, the
 * other fixed panic strings from resources.
 */
package com.dalrato.newgenpsa.service

import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.dalrato.newgenpsa.R
import java.util.UUID

private const val baseBluetoothUuidPostfix = "0000-1000-8000-00805F9B34FB"

/**
 * Fills the short code into the Bluetooth base UUID. For example "2a19" gives
 * 00002a19-0000-1000-8000-00805F9B34FB, which as a UUID equals BATTERY_READ_INFO despite the
 * different letter case.
 */
fun uuidFromShortCode16(shortCode16: String): UUID  =
UUID.fromString("0000$shortCode16-$baseBluetoothUuidPostfix")

fun bluetoothDeviceNotification(context: Context, action: String, content: String) {
    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    val color = ContextCompat.getColor(context, R.color.redButton)
    // The vibration pattern waits 700 ms, vibrates for 1000 ms, then pauses for 1200 ms.
    val builder = NotificationCompat.Builder(context, "com.dalrato.newgenpsa.CHANNEL_ID")
        .setSmallIcon(R.drawable.ic_warning_white_96dp)
        .setColor(color)
        .setContentTitle(action)
        .setContentText(content)
        .setVibrate(longArrayOf(700, 1000, 1200))
        .setAutoCancel(true)
    // Both notifiers post with id 0, so each new notification replaces the one shown before it
    // from either function.
    notificationManager.notify(0, builder.build())
}

fun notifyPanicWasSendWithBluetoothDevice(context: Context) {
    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    val color = ContextCompat.getColor(context, R.color.redButton)
    val title = context.getString(R.string.stop_updating_alert_title)
    val text = context.getString(R.string.panic_notification)
    val builder = NotificationCompat.Builder(context, "com.dalrato.newgenpsa.CHANNEL_ID")
        .setSmallIcon(R.drawable.ic_warning_white_96dp)
        .setColor(color)
        .setContentTitle(title)
        .setContentText(text)
        .setVibrate(longArrayOf(700, 1000, 1200))
        .setAutoCancel(true)
    notificationManager.notify(0, builder.build())
}

const val BLUETOOTH_ENABLED = "bluetooth_device_enable"
const val BATTERY_READ_INFO = "00002a19-0000-1000-8000-00805f9b34fb" // Short code 2a19
