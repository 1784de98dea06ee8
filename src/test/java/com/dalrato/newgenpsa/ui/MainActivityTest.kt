/*
 * Drives MainActivity through Robolectric against the test server. It covers routing by
 * registration state, start-up scheduling, the panic button held, released early, refused or
 * without a fix, arming with the panel key, unregistering, sending the position on resume and
 * centring the map. Touches are dispatched by hand and the main looper clock is advanced to time
 * the hold. Background results are awaited with waitUntil, and database reads are queued behind
 * the app's own disk work.
 */
package com.dalrato.newgenpsa.ui

import android.Manifest
import android.app.AlertDialog
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.DialogInterface
import android.os.Looper
import android.os.SystemClock
import android.os.VibratorManager
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.work.WorkManager
import com.dalrato.newgenpsa.db.AppDatabase
import com.dalrato.newgenpsa.PsaTestBase
import com.dalrato.newgenpsa.R
import com.dalrato.newgenpsa.service.BluetoothService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.FutureTask

class MainActivityTest : PsaTestBase() {

    /**
     * setup() runs create, start and resume, so work tied to resume, such as sending the position,
     * begins.
     */
    private fun mainScreen(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    // Android skips onStart when onCreate finishes the activity, so routing away is seen after create
    private fun routedFrom(): String? = startedActivity(Robolectric.buildActivity(MainActivity::class.java).create().get())

    /**
     * nextStartedActivity removes the intent it returns, so each call sees a new start or null.
     */
    private fun startedActivity(activity: MainActivity) = shadowOf(activity).nextStartedActivity?.component?.className

    private fun notificationTitles() = shadowOf(app.getSystemService(NotificationManager::class.java))
        .allNotifications.map { it.extras.getString("android.title") }

    /** Reads on the app's own disk thread, after the writes already queued there. */
    private fun <T> onDisk(read: (AppDatabase) -> T): T {
        val repository = repository()
        // get() blocks the test until the read has run on the disk executor.
        return FutureTask { read(repository.appDatabase) }.also { repository.appExecutors.diskIO().execute(it) }.get()
    }

    @Test
    fun routesToLoginPrivacyPolicyOrTheMainScreen() {
        // With nothing stored, MainActivity sends the user to login; terms set to 1 route to the
        // privacy policy instead.
        assertEquals(LoginActivity::class.java.name, routedFrom())

        registered(terms = "1")
        assertEquals(PrivacyPolicyActivity::class.java.name, routedFrom())

        registered()
        // Scan and connect permissions are in place before the full start that should launch
        // BluetoothService.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        val main = mainScreen()
        // A registered start shows the banner, the phone with the version, the calls channel, jobs
        // 1989 to 1991, the Bluetooth service and exactly one HEARTBEAT_WORK entry.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ban).visibility)
        assertEquals("$PHONE v4.6.1", main.findViewById<TextView>(R.id.version).text.toString())
        val notifications = app.getSystemService(NotificationManager::class.java)
        assertNotNull(notifications.getNotificationChannel("com.dalrato.newgenpsa.CALLS_ID"))
        val jobs = app.getSystemService(JobScheduler::class.java)
        listOf(1989, 1990, 1991).forEach { assertNotNull(jobs.getPendingJob(it)) }
        assertEquals(BluetoothService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("HEARTBEAT_WORK").get().size)
    }

    @Test
    fun panicHeldThreeSecondsReachesTheServerAndOpensTheRoom() {
        registered()
        grantLocation()
        val main = mainScreen()
        holdPanic(main, 3)
        val account = server.accounts.getValue(PHONE)
        waitUntil("panic at the server") { account.panics.isNotEmpty() }
        assertEquals(LAT, account.panics[0].get("lat").asDouble, 1e-9)
        // peekNextStartedActivity leaves the intent queued; the opened URI must equal the room the
        // server's account holds.
        waitUntil("room opened") { shadowOf(main).peekNextStartedActivity()?.dataString == account.room }
        // A panic that was sent leaves no cached row and reaches the server once; after the server
        // stops, the failed one stays cached.
        waitUntil("cache cleared") { onDisk { it.panicDao().getAll() }.isEmpty() }
        assertEquals(1, account.panics.size)

        server.stop()
        holdPanic(main, 3)
        // The failed send is detected through PsaRepository's log, before the cache is read.
        waitUntil("send failed") { ShadowLog.getLogsForTag("PsaRepository").any { it.msg.startsWith("Error de comunicaciones") } }
        assertEquals(1, onDisk { it.panicDao().getAll() }.size)
    }

    @Test
    fun panicReleasedEarlyIsNotSent() {
        registered()
        grantLocation()
        val main = mainScreen()
        holdPanic(main, 2)
        // Two seconds is too short: only the hold reminder is shown.
        assertEquals("Mantenga presionado 3 segundos", ShadowToast.getTextOfLatestToast())
        holdPanic(main, 2)
        // A hold ended by ACTION_CANCEL must not send either; five more seconds of main clock and
        // a short sleep give any late send a chance to show before the checks for no panic and no
        // vibration.
        holdPanic(main, 1, MotionEvent.ACTION_CANCEL)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        Thread.sleep(300)
        assertTrue(server.accounts.getValue(PHONE).panics.isEmpty())
        assertEquals(0L, shadowOf(app.getSystemService(VibratorManager::class.java).defaultVibrator).milliseconds)
    }

    @Test
    fun panicOfAnUnauthorisedPhoneWipesItAndGoesToLogin() {
        registered()
        grantLocation()
        // The server's account now expects another token, so this device's panic is refused.
        server.accounts.getValue(PHONE).token = "another device"
        val main = mainScreen()
        holdPanic(main, 3)
        waitUntil("login") { startedActivity(main) == LoginActivity::class.java.name }
        waitUntil("phone wiped") { preferences.getString("PHONE_NUMBER", null) == null }
        assertTrue(onDisk { it.panicDao().getAll() }.isEmpty())
        assertTrue(notificationTitles().contains(app.getString(R.string.unauthorized_app_title)))
    }

    @Test
    fun panicWithoutALocationNotifies() {
        registered()
        grantLocation(lat = null)
        holdPanic(mainScreen(), 3)
        waitUntil("notification") { notificationTitles().contains(app.getString(R.string.need_access_location)) }
        assertTrue(server.accounts.getValue(PHONE).panics.isEmpty())
    }

    /**
     * ACTION_DOWN comes at now, then the main clock moves by the hold before the release; for 3
     * seconds the release carries the time now + 3000.
     */
    private fun holdPanic(main: MainActivity, seconds: Long, release: Int = MotionEvent.ACTION_UP) {
        val button = main.findViewById<ImageButton>(R.id.panicAction)
        val now = SystemClock.uptimeMillis()
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + seconds * 1000, release, 0f, 0f, 0))
    }

    @Test
    fun armAndDisarmWithThePanelKey() {
        registered()
        val main = mainScreen()
        val menu = MenuBuilder(main)
        main.onCreateOptionsMenu(menu)
        // The item reads Armar while the stored arm state is the one registered() copied from the
        // server.
        assertEquals("Armar", menu.findItem(R.id.assemblyDisarm).title.toString())

        shadowOf(main).clickMenuItem(R.id.assemblyDisarm)
        confirmKey("")
        // An empty key is refused locally with a toast.
        assertEquals("El campo es obligatorio", ShadowToast.getTextOfLatestToast())

        confirmKey("0000")
        // A wrong key leaves the server unarmed and shows an appcompat dialog.
        waitUntil("wrong code dialog") { ShadowDialog.getLatestDialog() is androidx.appcompat.app.AlertDialog }
        assertEquals("0", server.accounts.getValue(PHONE).arm)

        shadowOf(main).clickMenuItem(R.id.assemblyDisarm)
        confirmKey("4321")
        waitUntil("armed toast") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.ARMED_ACK) }
        // A right key arms the server, stores 1 and relabels the same menu object given to
        // onCreateOptionsMenu.
        assertEquals("1", server.accounts.getValue(PHONE).arm)
        assertEquals("1", preferences.getString("assembly_disarm", null))
        assertEquals("Desarmar", menu.findItem(R.id.assemblyDisarm).title.toString())

        server.stop()
        shadowOf(main).clickMenuItem(R.id.assemblyDisarm)
        confirmKey("4321")
        // With the server down, the change ends in the communication error toast.
        waitUntil("error toast") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.comm_error) }
    }

    private fun confirmKey(key: String) {
        // The key dialog is the platform AlertDialog, unlike the appcompat dialogs the other
        // checks look for.
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.assembleDisarmKey).setText(key)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun unregisterWipesThePhoneAndOpensLogin() {
        registered()
        val main = mainScreen()
        shadowOf(main).clickMenuItem(R.id.quit)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog)
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("login") { startedActivity(main) == LoginActivity::class.java.name }
        // Unregistering sends event 2000, clears the server's token and wipes the phone.
        assertEquals(listOf("2000"), server.accounts.getValue(PHONE).events)
        assertNull(server.accounts.getValue(PHONE).token)
        waitUntil("phone wiped") { preferences.getString("PHONE_NUMBER", null) == null }
    }

    @Test
    fun positionIsSentOnResumeOrCachedWhenTheServerFails() {
        registered()
        grantLocation()
        mainScreen()
        val account = server.accounts.getValue(PHONE)
        waitUntil("position at the server") { account.positions.isNotEmpty() }
        assertEquals(LNG, account.positions[0].get("lng").asDouble, 1e-9)
        waitUntil("answer handled") { ShadowLog.getLogsForTag("MainActivity").any { it.msg.endsWith("Status.SUCCESS") } }

        server.stop()
        // A second screen's resume, with the server down, caches the position and shows the error
        // toast.
        mainScreen()
        waitUntil("position cached") { onDisk { it.positionDao().getAll() }.size == 1 }
        waitUntil("error toast") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.comm_error) }
    }

    @Test
    fun mapCentresOnTheCurrentFix() {
        registered()
        grantLocation()
        mainScreen()
        // The map logs under GoogleMap; once there are two lines, they must be a move to the fix
        // and a zoom to 15.
        waitUntil("camera moved") { ShadowLog.getLogsForTag("GoogleMap").size >= 2 }
        assertEquals(listOf("moveCamera to $LAT,$LNG", "animateCamera zoom 15.0"),
            ShadowLog.getLogsForTag("GoogleMap").map { it.msg })
    }
}
