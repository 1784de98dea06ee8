/*
 * Builds and posts system notifications for four cases. Two messages come from a
 * RemoteNotification payload: one opens MainActivity and one opens the payload's url. The other
 * two are a fixed unauthorized-instance alert that opens LoginActivity and a lost-location alert
 * that opens MainActivity. Each method takes the same path: read the accent color and the default
 * notification sound, wrap an activity Intent in an immutable PendingIntent, set up a
 * NotificationCompat.Builder on a named channel, and post it through NotificationManager. No state
 * is kept between calls apart from the Context.
 */
package com.dalrato.newgenpsa.ui.notify

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.dalrato.newgenpsa.R
import com.dalrato.newgenpsa.ui.LoginActivity
import com.dalrato.newgenpsa.ui.MainActivity
import com.dalrato.newgenpsa.vo.RemoteNotification

class Notifier(val context: Context) {

    fun notifyRemoteNotification(remoteNotification: RemoteNotification) {
        val largeIconColor = ContextCompat.getColor(context, R.color.redButton)
        val ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val intent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means a later PendingIntent for a matching
        // Intent reuses the existing one with updated extras. A mutability flag such as
        // FLAG_IMMUTABLE is mandatory from Android 12.
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        // The vibrate pattern alternates off and on durations: wait 700 ms, vibrate 1000 ms, then
        // pause 1200 ms. Auto-cancel removes the notification once it is tapped.
        val notification = NotificationCompat.Builder(context, "com.dalrato.newgenpsa.CHANNEL_ID")
            .setSmallIcon(R.drawable.ic_permissions_denied)
            .setColor(largeIconColor)
            .setContentTitle(remoteNotification.title)
            .setContentText(remoteNotification.message)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setVibrate(longArrayOf(700L, 1000L, 1200L))
            .setSound(ringtone)
            .setAutoCancel(true)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        Log.e(TAG,"notifyRemoteNotification Notificando")
        // Id 0 is also used by notifyUnauthorizedInstance and notifyLostLocationService, so
        // whichever of the three is posted last replaces the one on screen.
        notificationManager.notify(0, notification.build())
    }

    fun notifyBrowserNotification(remoteNotification: RemoteNotification) {
        val largeIconColor = ContextCompat.getColor(context, R.color.redButton)
        val ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // The url is asserted non-null, so a payload without a url throws NullPointerException
        // here and nothing is posted. Tapping hands the parsed Uri to whatever app handles
        // ACTION_VIEW for it.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(remoteNotification.url!!)).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP

        }
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        // This uses the CALLS_ID channel and a different icon, and it calls build() early so that
        // the Notification's flags field can be set directly.
        val notification = NotificationCompat.Builder(context, "com.dalrato.newgenpsa.CALLS_ID")
            .setSmallIcon(R.drawable.phone_in_talk_24px)
            .setColor(largeIconColor)
            .setContentTitle(remoteNotification.title)
            .setContentText(remoteNotification.message)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setVibrate(longArrayOf(700L, 1000L, 1200L))
            .setSound(ringtone)
            .setAutoCancel(false)
            .build().apply {
                // This assignment overwrites the flags field with FLAG_NO_CLEAR alone, so
                // clear-all leaves the notification in place. With auto-cancel off, a tap does not
                // remove it either.
                flags = Notification.FLAG_NO_CLEAR
            }

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        Log.e(TAG,"notifyBrowserNotification Notificando")
        // Id 1000 keeps this apart from the id-0 notifications. A second call replaces the
        // previous url notification.
        notificationManager.notify(1000, notification)
    }

    fun notifyUnauthorizedInstance() {
        val largeIconColor = ContextCompat.getColor(context, R.color.redButton)
        val ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // CLEAR_TOP finishes any activities above an existing LoginActivity in its task, so
        // tapping lands on the login screen.
        val intent = Intent(context, LoginActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        // The title and text come from string resources, not from a payload.
        val notification = NotificationCompat.Builder(context, "com.dalrato.newgenpsa.CHANNEL_ID")
            .setSmallIcon(R.drawable.ic_permissions_denied)
            .setColor(largeIconColor)
            .setContentTitle(context.getString(R.string.unauthorized_app_title))
            .setContentText(context.getString(R.string.unauthorized_app))
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setVibrate(longArrayOf(700L, 1000L, 1200L))
            .setSound(ringtone)
            .setAutoCancel(true)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        Log.e(TAG,"notifyUnauthorizedInstance Notificando")
        notificationManager.notify(0, notification.build())
    }

    fun notifyLostLocationService() {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val largeIconColor = ContextCompat.getColor(context, R.color.redButton)
        val ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val intent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        val locationPendingIntent = PendingIntent.getActivity(
            context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val title = context.getString(R.string.app_requires_location_title)
        // From Android 10 (API 29) a different content string is shown. That release split
        // background location into its own permission.
        val content = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            context.getString(R.string.app_requires_location_content_background)
        else
            context.getString(R.string.app_requires_location_content)

        // No priority is set here, unlike the other three builders, so this keeps the builder's
        // default priority.
        val builder = NotificationCompat.Builder(context,"com.dalrato.newgenpsa.CHANNEL_ID")
            .setSmallIcon(R.drawable.ic_location_off)
            .setColor(largeIconColor)
            .setContentTitle(title)
            .setContentText(content)
            .setContentIntent(locationPendingIntent)
            .setVibrate(longArrayOf(700L, 1000L, 1200L))
            .setSound(ringtone)
            .setAutoCancel(true)
        Log.e(TAG,"notifyLostLocationService Notificando")
        notificationManager.notify(0, builder.build())
    }

    companion object {
        private const val TAG = "Notifier"
    }
}
