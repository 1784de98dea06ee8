/*
 * Checks that the app wires one dependency graph into activities, services and WorkManager, and
 * that HeartbeatWorker reports the server's verdict without logging the device token.
 */
package com.dalrato.newgenpsa

import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.dalrato.newgenpsa.service.LocationUpdateJobService
import com.dalrato.newgenpsa.service.MyFirebaseMessagingService
import com.dalrato.newgenpsa.ui.LoginActivity
import com.dalrato.newgenpsa.workers.HeartbeatWorker
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

class StartTest : PsaTestBase() {

    @Test
    fun appInjectsActivitiesAndServicesFromOneGraph() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val locationJob = Robolectric.buildService(LocationUpdateJobService::class.java).create().get()
        val messaging = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // Comparing classes shows the app hands WorkManager its own factory, which builds
        // HeartbeatWorker with its injected dependencies.
        assertSame(app.psaWorkerFactory.javaClass, com.dalrato.newgenpsa.workers.PsaWorkerFactory::class.java)
        // Both assertSame checks fail if any injection point receives its own PsaRepository
        // instead of the shared one.
        assertSame(locationJob.psaRepository, messaging.psaRepository)
        assertSame(repository(), locationJob.psaRepository)
        assertEquals("4.6.1", login.findViewById<android.widget.TextView>(R.id.version_info).text.toString())
    }

    @Test
    fun heartbeatWorkerReportsTheServersAnswer() {
        // OkHttp logs through java.util.logging; the handler collects every message so the end can
        // check the token never appears.
        val okHttpLogger = Logger.getLogger(OkHttpClient::class.java.name)
        val logged = mutableListOf<String>()
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { logged.add(record.message) }
            override fun flush() {}
            override fun close() {}
        }
        okHttpLogger.addHandler(handler)
        registered()
        assertEquals(WorkInfo.State.SUCCEEDED, runHeartbeat())
        assertEquals(1, server.accounts.getValue(PHONE).heartbeats)
        // The server now holds another token, so the same worker must end FAILED.
        server.accounts.getValue(PHONE).token = "another device"
        assertEquals(WorkInfo.State.FAILED, runHeartbeat())
        // The logger is JVM-wide, so the handler is removed before later tests run.
        okHttpLogger.removeHandler(handler)
        assertTrue(logged.none { it.contains(token) })
    }

    private fun runHeartbeat(): WorkInfo.State {
        val workManager = WorkManager.getInstance(app)
        val request = OneTimeWorkRequest.Builder(HeartbeatWorker::class.java).build()
        workManager.enqueue(request)
        var state = WorkInfo.State.ENQUEUED
        // isFinished holds for SUCCEEDED, FAILED and CANCELLED; waitUntil idles the main looper
        // between polls, and ENQUEUED above only gives the variable a start value.
        waitUntil("heartbeat") { state = workManager.getWorkInfoById(request.id).get().state; state.isFinished }
        return state
    }
}
