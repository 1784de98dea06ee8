/*
 * Drives PsaRepository's direct calls against the test server. Positions and panics are cached
 * while it is down and sent once it is back, a non-200 body code is still delivered as success,
 * and an arm change with a foreign token wipes the stored registration. Answers arrive through an
 * EventResponse that queues them, and database reads run on a private single-thread executor off
 * the main thread.
 */
package com.dalrato.newgenpsa.repo

import android.app.NotificationManager
import android.location.Location
import com.dalrato.newgenpsa.PsaTestBase
import com.dalrato.newgenpsa.R
import com.dalrato.newgenpsa.vo.Position
import com.dalrato.newgenpsa.vo.WebServiceResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import psastub.PsaStubServer
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue

class PsaRepositoryTest : PsaTestBase() {
    private val disk = Executors.newSingleThreadExecutor()

    /** Collects what an EventResponse is told: the body code, or "failure". */
    private inner class Answers : EventResponse<WebServiceResult> {
        // A blocking queue keeps answers in arrival order, so the two failures and then the 200
        // are read one at a time.
        val queue = LinkedBlockingQueue<String>()
        override fun onSuccess(item: WebServiceResult) { queue.add("${item.code}") }
        override fun onFailure(error: String) { queue.add("failure") }
        /** Answers come on the main thread, so it runs the main looper while it waits. */
        fun next(): String? {
            waitUntil("an answer") { queue.isNotEmpty() }
            return queue.poll()
        }
    }

    private fun location() = Location("gps").apply { latitude = LAT; longitude = LNG }

    private fun cachedPositions(repository: PsaRepository) = disk.submit<List<Position>> { repository.appDatabase.positionDao().getAll() }.get()

    private fun restartServer() {
        // The URL ends in ":port/"; for a URL ending ":41234/" this yields 41234, so the restarted
        // server listens where the repository already sends.
        val port = server.url.substringAfterLast(":").substringBefore("/").toInt()
        val accounts = server.accounts
        server = PsaStubServer(port).start()
        // The new server starts with fresh accounts; only this phone's token is copied over, so
        // the device is accepted again and earlier positions or panics are not counted.
        server.accounts.getValue(PHONE).token = accounts.getValue(PHONE).token
    }

    @Test
    fun positionsAreCachedWhileTheServerFailsAndSentWithTheNextPosition() {
        registered()
        val repository = repository()
        val answers = Answers()
        server.stop()
        repository.updatePositionWithCacheNoLiveData(token, location(), answers)
        // A null location is also cached: both sends fail and two rows appear.
        repository.updatePositionWithCacheNoLiveData(token, null, answers)
        assertEquals("failure", answers.next())
        assertEquals("failure", answers.next())
        waitUntil("two cached") { cachedPositions(repository).size == 2 }

        restartServer()
        repository.updatePositionWithCacheNoLiveData(token, location(), answers)
        assertEquals("200", answers.next())
        // The two cached positions travel with the new one, so the fresh account records three.
        assertEquals(3, server.accounts.getValue(PHONE).positions.size)
        waitUntil("cache cleared") { cachedPositions(repository).isEmpty() }
    }

    @Test
    fun aDirectPanicThatCannotBeSentIsCachedAndSentLater() {
        registered()
        val repository = repository()
        val answers = Answers()
        server.stop()
        repository.sendPanicDirect(token, location(), answers)
        assertEquals("failure", answers.next())
        waitUntil("panic cached") { disk.submit<Int> { repository.appDatabase.panicDao().getAll().size }.get() == 1 }

        restartServer()
        repository.sendCachedPanicDirect(token, answers)
        assertEquals("200", answers.next())
        assertEquals(LAT, server.accounts.getValue(PHONE).panics.single().get("lat").asDouble, 1e-9)
    }

    @Test
    fun anArmAnswerWithAnotherBodyCodeIsStillAnswered() {
        // The HTTP status is 200 but the body code is 500; the repository still reports success
        // and passes the code on.
        answering("""{"code":500}""")
        val answers = Answers()
        repository().changeArmedStateDirect(token, "1", "4321", answers)
        assertEquals("500", answers.next())
    }

    @Test
    fun anArmChangeOfAnUnauthorisedPhoneWipesTheInstance() {
        registered()
        preferences.edit().putString("bluetooth_device_connected", "AA:BB:CC:DD:EE:01").commit()
        val repository = repository()
        disk.submit { repository.appDatabase.positionDao().insert(Position(0, LAT, LNG, 1L)) }.get()
        val answers = Answers()
        // The server rejects this token, which must wipe the Bluetooth address, the position cache
        // and the phone, post the unauthorised notice and leave the arm state at 0.
        repository.changeArmedStateDirect("not this device's token", "1", "4321", answers)
        assertEquals("failure", answers.next())
        waitUntil("wiped") { preferences.getString("bluetooth_device_connected", null) == null }
        assertTrue(cachedPositions(repository).isEmpty())
        assertEquals("XXXXXXXXXX", repository.getPsaParameters().phone)
        waitUntil("notified") {
            shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
                .any { it.extras.getString("android.title") == app.getString(R.string.unauthorized_app_title) }
        }
        assertEquals("0", server.accounts.getValue(PHONE).arm)
    }
}
