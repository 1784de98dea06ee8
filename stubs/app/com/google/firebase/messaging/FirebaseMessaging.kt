/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging (Google's servers and Play services
 * can't be had here). The registration token is made on the device, a random UUID, and kept in
 * the app's own preferences, so it stays the same until the app's data is wiped.
 */
package com.google.firebase.messaging

import android.app.ActivityThread
import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {

    val token: Task<String>
        get() {
            val preferences = ActivityThread.currentApplication()
                .getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE)
            synchronized(this) {
                val token = preferences.getString(TOKEN, null) ?: UUID.randomUUID().toString().also {
                    preferences.edit().putString(TOKEN, it).apply()
                }
                return Tasks.forResult(token)
            }
        }

    companion object {
        private const val PREFERENCES_FILE = "firebase_messaging_stand_in"
        private const val TOKEN = "token"
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
