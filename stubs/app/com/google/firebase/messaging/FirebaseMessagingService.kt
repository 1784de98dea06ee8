/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a plain Service. Delivering a
 * push is the host's part; here a run builds the service and calls onMessageReceived itself.
 */
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {

    open fun onNewToken(token: String) {}

    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
