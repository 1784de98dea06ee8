/*
 * Runs the location and panic cache jobs and feeds push messages to the messaging service,
 * checking what reaches the test server, the notifications and the stored preferences.
 */
package com.dalrato.newgenpsa.service

import android.app.NotificationManager
import android.content.Context
import com.dalrato.newgenpsa.PsaTestBase
import com.dalrato.newgenpsa.R
import com.dalrato.newgenpsa.vo.Panic
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Executors

class JobsAndPushTest : PsaTestBase() {

    /**
     * The location reminder's last time is kept in this separate preferences file, not in CAMPI.
     */
    private val lastFailures get() = app.getSharedPreferences("DALRATO", Context.MODE_PRIVATE)
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    private fun runLocationJob() {
        val job = Robolectric.buildService(LocationUpdateJobService::class.java).create().get()
        // true means the job keeps working on another thread and calls jobFinished later, which
        // waitUntil polls for.
        assertTrue(job.onStartJob(jobParameters(1989)))
        waitUntil("location job finished") { shadowOf(job).isJobFinished }
    }

    @Test
    fun locationJobSendsThePosition() {
        registered()
        grantLocation()
        runLocationJob()
        val account = server.accounts.getValue(PHONE)
        waitUntil("position at the server") { account.positions.isNotEmpty() }
        assertEquals(LAT, account.positions[0].get("lat").asDouble, 1e-9)
        // With a fix the job sends only a position, no heartbeat.
        assertEquals(0, account.heartbeats)
    }

    @Test
    fun locationJobWithoutAFixSendsAHeartbeatAndRemindsOnceADay() {
        registered()
        grantLocation(lat = null)
        val account = server.accounts.getValue(PHONE)
        runLocationJob()
        // Without a fix a heartbeat goes out instead, with one reminder notification, and its time
        // is stored.
        assertEquals(1, account.heartbeats)
        assertEquals(listOf(app.getString(R.string.app_requires_location_title)),
            notifications.allNotifications.map { it.extras.getString("android.title") })
        val reminded = lastFailures.getLong("LAST_LOCATION_FAILURE", 0L)

        // Both the shadow's list and the manager are cleared, so anything seen next comes from the
        // second run.
        notifications.allNotifications.clear()
        app.getSystemService(NotificationManager::class.java).cancelAll()
        runLocationJob()
        waitUntil("second heartbeat") { account.heartbeats == 2 }
        // Run again right away, the job still sends a heartbeat but neither reminds nor moves the
        // stored time.
        assertTrue(notifications.allNotifications.isEmpty())
        assertEquals(reminded, lastFailures.getLong("LAST_LOCATION_FAILURE", 0L))
        assertTrue(account.positions.isEmpty())
    }

    @Test
    fun panicCacheJobSendsTheCachedPanicsAndClearsThem() {
        registered()
        val database = repository().appDatabase
        val disk = Executors.newSingleThreadExecutor()
        disk.submit { database.panicDao().insert(Panic(0, LAT, LNG, 1000L)) }.get()
        val job = Robolectric.buildService(PanicCacheJobService::class.java).create().get()
        job.onStartJob(jobParameters(1991))
        waitUntil("panic cache job finished") { shadowOf(job).isJobFinished }
        // The cached panic's timestamp, 1000, reaches the server as generated, and the cache is
        // then emptied.
        assertEquals(1000L, server.accounts.getValue(PHONE).panics.single().get("generated").asLong)
        waitUntil("cache cleared") { disk.submit<Int> { database.panicDao().getAll().size }.get() == 0 }
    }

    private fun push(action: Int, url: String? = null) {
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // A null url prints as JSON null: push(33) ends with "action":33,"url":null}.
        val parameters = """{"title":"Aviso $action","message":"Mensaje","action":$action,"url":${url?.let { "\"$it\"" }}}"""
        service.onMessageReceived(RemoteMessage(mapOf("parameters" to parameters)))
    }

    @Test
    fun pushMessagesAreAcknowledgedShownOrWipeTheParameters() {
        registered()
        val account = server.accounts.getValue(PHONE)
        push(33)
        // Action 33 is acknowledged with event 40 and shows nothing; action 53 with a url posts
        // notification 1000 on the calls channel; action 50 wipes the phone and posts notification
        // 0.
        waitUntil("acknowledge") { account.events == listOf("40") }
        assertTrue(notifications.allNotifications.isEmpty())

        push(53, "https://rooms.psa-server.example/room/1")
        waitUntil("second acknowledge") { account.events.size == 2 }
        val call = notifications.getNotification(1000)
        assertEquals("com.dalrato.newgenpsa.CALLS_ID", call.channelId)
        assertEquals("Aviso 53", call.extras.getString("android.title"))

        push(50)
        waitUntil("parameters wiped") { preferences.getString("PHONE_NUMBER", null) == null }
        assertEquals("Aviso 50", notifications.getNotification(0).extras.getString("android.title"))
    }
}
