/*
 * Exercises BluetoothService, BluetoothActivity and BleRescanJobService on Robolectric's Bluetooth
 * shadows. Advertisements are fed straight into the scan callback the service registers. GATT
 * connections and notifications are simulated on the device shadows, and results are read back
 * from preferences, toasts, notifications and the test server.
 */
package com.dalrato.newgenpsa.service

import android.Manifest
import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.recyclerview.widget.RecyclerView
import com.dalrato.newgenpsa.PsaTestBase
import com.dalrato.newgenpsa.R
import com.dalrato.newgenpsa.ui.BluetoothActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class BluetoothTest : PsaTestBase() {
    private lateinit var adapter: BluetoothAdapter
    private val scanner get() = shadowOf(adapter.bluetoothLeScanner)

    @Before
    fun switchBluetoothOn() {
        // Runs after PsaTestBase's @Before, so the server is up when registered() reads its
        // account; the adapter must be on and enabled before the service scans.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        adapter = app.getSystemService(BluetoothManager::class.java).adapter
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON)
        shadowOf(adapter).setEnabled(true)
        registered()
    }

    /** The service as the host makes it, bound through its own binder. */
    private fun bluetoothService(): BluetoothService {
        val service = Robolectric.buildService(BluetoothService::class.java).create().get()
        // Later bindService calls for this component receive this instance's binder, so the
        // activity and the job talk to the service built here.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BluetoothService::class.java), service.onBind(Intent()))
        return service
    }

    private fun button(address: String, name: String = "PSA-BTN") = adapter.getRemoteDevice(address).also { shadowOf(it).setName(name) }

    /** Feeds one advertisement, listing the given 16-bit service UUID, to the running scan. */
    private fun advertise(device: BluetoothDevice, shortCode: Int) {
        waitUntil("scan started") { scanner.scanCallbacks.isNotEmpty() }
        // One length-prefixed field holding the 16-bit UUID low byte first: 0xffe0 gives 0xe0 then
        // 0xff.
        val record = ScanRecord.parseFromBytes(byteArrayOf(3, 3, (shortCode and 0xff).toByte(), (shortCode shr 8).toByte()))
        scanner.scanCallbacks.first().onScanResult(1, ScanResult(device, record, -50, 0L))
        // Idling lets work the callback posted to the main thread run before the caller checks
        // results.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun rows(screen: BluetoothActivity) = screen.findViewById<RecyclerView>(R.id.viewBluetoothDevices).also {
        // RecyclerView creates its row views only in layout, so without measure and layout
        // getChildAt(0) would be null.
        it.measure(0, 0)
        it.layout(0, 0, 1000, 2000)
    }

    @Test
    fun screenListsWhitelistedButtonsOnceAndConnectsTheChosenOne() {
        preferences.edit().remove("bluetooth_device_connected").commit()
        bluetoothService()
        val screen = Robolectric.buildActivity(BluetoothActivity::class.java).setup().get()
        assertTrue(screen.onCreateOptionsMenu(MenuBuilder(screen)))
        val button = button("AA:BB:CC:DD:EE:01")
        // The same button advertised twice, plus a differently named device with another UUID,
        // must still yield one row.
        advertise(button, 0xffe0)
        advertise(button, 0xffe0)
        advertise(button("AA:BB:CC:DD:EE:02", "OTHER"), 0x180f)
        val list = rows(screen)
        assertEquals(1, list.adapter!!.itemCount)
        // The label takes the last two octets of AA:BB:CC:DD:EE:01, giving EE:01.
        assertEquals("Botón PSA - EE:01", (list.getChildAt(0).findViewById<TextView>(R.id.deviceName)).text.toString())

        list.getChildAt(0).findViewById<Button>(R.id.deviceSync).performClick()
        // Advancing the main clock a second lets connect work scheduled after the click run;
        // single() then demands exactly one GATT connection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val gatt = shadowOf(button).bluetoothGatts.single()
        shadowOf(button).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        waitUntil("address saved") { preferences.getString("bluetooth_device_connected", null) == button.address }
        assertEquals("Botón PSA-BTN conectado exitosamente", ShadowToast.getTextOfLatestToast())

        // Disconnecting must clear the saved address and close the GATT without showing the retry
        // toast.
        shadowOf(screen).clickMenuItem(R.id.disconnectBluetooth)
        waitUntil("address cleared") { preferences.getString("bluetooth_device_connected", null) == null }
        assertTrue(shadowOf(gatt).isClosed)
        assertFalse(ShadowToast.showedToast("Intente de nuevo por favor"))
    }

    @Test
    fun pressOfTheSavedButtonSendsAPanicWithTheLocation() {
        grantLocation()
        val button = button("AA:BB:CC:DD:EE:03")
        preferences.edit().putString("bluetooth_device_connected", button.address).commit()
        // startCommand starts the service with the saved address already in place, so advertising
        // that button is enough for it to open a GATT connection.
        val service = Robolectric.buildService(BluetoothService::class.java).create().startCommand(0, 1).get()
        advertise(button, 0xffe0)
        val gatt = shadowOf(button).bluetoothGatts.single()
        val press = BluetoothGattCharacteristic(uuidFromShortCode16("ffe1"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
        // The press arrives as a change of this notifying characteristic under the ffe0 service.
        shadowOf(gatt).addDiscoverableService(BluetoothGattService(uuidFromShortCode16("ffe0"), 0).apply { addCharacteristic(press) })
        shadowOf(button).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, press, byteArrayOf(1))

        val account = server.accounts.getValue(PHONE)
        // The panic reaches the server with the location granted above, then notification 0 shows
        // the stop-updating title and the press count rises.
        waitUntil("panic at the server") { account.panics.isNotEmpty() }
        assertEquals(LNG, account.panics.single().get("lng").asDouble, 1e-9)
        waitUntil("panic notification") {
            shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(0)
                ?.extras?.getString("android.title") == app.getString(R.string.stop_updating_alert_title)
        }
        assertTrue(service.psaRepository.getPsaParameters().lastButtonPresses > 0)
    }

    @Test
    fun rescanJobBindsTheServiceAndScans() {
        bluetoothService()
        val job = Robolectric.buildService(BleRescanJobService::class.java).create().get()
        // 1990 is among the job ids MainActivityTest expects to be scheduled; the service is bound
        // first so the job's bind reaches it.
        job.onStartJob(jobParameters(1990))
        waitUntil("job finished") { shadowOf(job).isJobFinished }
        waitUntil("scan started") { scanner.scanCallbacks.isNotEmpty() }
    }
}
