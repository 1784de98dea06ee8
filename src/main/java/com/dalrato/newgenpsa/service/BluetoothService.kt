/*
 * Keeps at most one GATT connection to a whitelisted Bluetooth LE button and turns its
 * notifications into panic sends. Each start command or Bluetooth-on broadcast cancels pending
 * work, fetches the whitelist and then scans for a fixed period. Scan results fill the address map
 * that later picks the GATT service and the display name. A connection opens by itself when a
 * found address equals the stored connected-device address, or on request through the binder. A
 * press saves its time, then chains location, messaging token and a direct panic send.
 */
package com.dalrato.newgenpsa.service

import android.annotation.SuppressLint
import android.app.Service
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessaging
import com.dalrato.newgenpsa.R
import com.dalrato.newgenpsa.repo.EventResponse
import com.dalrato.newgenpsa.repo.PsaRepository
import com.dalrato.newgenpsa.util.LocationHelper
import com.dalrato.newgenpsa.vo.WebServiceResult
import com.dalrato.newgenpsa.vo.Whitelist
import com.dalrato.newgenpsa.vo.WhitelistedDevice
import dagger.android.AndroidInjection
import java.util.UUID
import javax.inject.Inject

/**
 * Foreground service that keeps the Bluetooth LE panic button. A scan reports only the buttons on
 * the server's whitelist: a button matches an entry when it advertises the 16-bit service UUID
 * whose short code is the entry's signature. The button that is connected notifies a press on a
 * characteristic of that service; a notification of the battery level characteristic is not a
 * press. What happens is broadcast to the app as "device_found", "device_connected",
 * "device_disconnected" and "device_bluetooth_error".
 */
@SuppressLint("MissingPermission")
class BluetoothService : Service() {

    @Inject
    lateinit var psaRepository: PsaRepository

    @Inject
    lateinit var locationHelper: LocationHelper

    private val binder = BluetoothServiceBinder()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Empty until the first whitelist fetch succeeds; no scan starts before it is replaced.
     */
    private var whitelist: List<WhitelistedDevice> = listOf()
    // The whitelist entry each address matched when it was found
    private val found: MutableMap<String, WhitelistedDevice> = mutableMapOf()
    /**
     * Non-null from connectGatt until a disconnect, so it stands for a button that is connected or
     * still connecting.
     */
    private var gatt: BluetoothGatt? = null
    private var scanning = false

    inner class BluetoothServiceBinder : Binder() {
        val service: BluetoothService
            get() = this@BluetoothService
    }

    /**
     * Each delivery cancels pending work and runs the whole fetch and scan again.
     */
    private val bluetoothEnabledReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d(TAG, "Bluetooth encendido: buscando botones")
            rescan(true)
        }
    }

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            val device = result.device
            val advertised = result.scanRecord?.serviceUuids?.map { it.uuid } ?: return
            // The first whitelist entry whose signature maps to an advertised UUID wins; records
            // that advertise no service UUIDs, or none on the list, are dropped.
            val entry = whitelist.firstOrNull { uuidFromShortCode16(it.signature) in advertised } ?: return
            found[device.address] = entry
            Log.d(TAG, "Botón encontrado ${device.address} (${entry.name})")
            broadcast(Intent("device_found").putExtra("device_extra", device).putExtra("device_name", entry.name))
            // Reconnects only to the address stored as the connected button; connect ignores it
            // while another connection exists.
            if (device.address == psaRepository.getPsaParameters().bluetoothDeviceConnected) {
                connect(device)
            }
        }

        override fun onScanFailed(errorCode: Int) {
            Log.e(TAG, "Error al buscar botones: $errorCode")
            // Clearing the flag keeps stopScan from stopping a scan that is not running.
            scanning = false
            broadcast(Intent("device_bluetooth_error"))
        }
    }

    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            val device = gatt.device
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.d(TAG, "Botón conectado ${device.address}")
                gatt.discoverServices()
                broadcast(Intent("device_connected").putExtra("device_extra", device))
                bluetoothDeviceNotification(this@BluetoothService, getString(R.string.button_connected), buttonName(device))
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.d(TAG, "Botón desconectado ${device.address}")
                // The field is cleared only when it still holds this GATT, so a newer connection
                // made by forceConnect keeps its own.
                gatt.close()
                if (this@BluetoothService.gatt == gatt) this@BluetoothService.gatt = null
                announceDisconnected(device)
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            // Only a device found by a scan of this service has a signature; any other connection
            // gets no notifications.
            val signature = found[gatt.device.address]?.signature ?: return
            val service = gatt.getService(uuidFromShortCode16(signature)) ?: return
            for (characteristic in service.characteristics) {
                // Notifications need both the local flag and the written configuration descriptor;
                // characteristics without that descriptor get only the flag.
                if (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0) {
                    gatt.setCharacteristicNotification(characteristic, true)
                    characteristic.getDescriptor(uuidFromShortCode16(CLIENT_CONFIGURATION))?.let {
                        it.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        gatt.writeDescriptor(it)
                    }
                }
            }
        }

        @Deprecated("Called by the 3-argument form on API 33 and later")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            // Battery notifications only log their first byte; every other subscribed
            // characteristic counts as a press.
            if (characteristic.uuid == UUID.fromString(BATTERY_READ_INFO)) {
                Log.d(TAG, "Batería del botón: ${characteristic.value?.firstOrNull()}%")
            } else {
                onButtonPressed()
            }
        }
    }

    override fun onCreate() {
        // Injection comes before super.onCreate so the injected fields are set before any callback
        // uses them.
        AndroidInjection.inject(this)
        super.onCreate()
        ContextCompat.registerReceiver(this, bluetoothEnabledReceiver, IntentFilter(BLUETOOTH_ENABLED),
            ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notification = NotificationCompat.Builder(this, "com.dalrato.newgenpsa.CHANNEL_ID")
            .setSmallIcon(R.drawable.ic_warning_white_96dp)
            .setColor(ContextCompat.getColor(this, R.color.redButton))
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.bluetooth_service_running))
            .build()
        startForeground(FOREGROUND_ID, notification)
        rescan(true)
        // START_STICKY has the system recreate the service after it is killed, possibly with a
        // null intent, which is why intent is nullable and unused.
        return START_STICKY
    }

    override fun onBind(intent: Intent): IBinder = binder

    override fun onDestroy() {
        rescan(false)
        gatt?.close()
        gatt = null
        unregisterReceiver(bluetoothEnabledReceiver)
        super.onDestroy()
    }

    /**
     * true fetches the whitelist and scans for SCAN_PERIOD ms; false stops the scan.
     */
    fun rescan(start: Boolean) {
        // Drops a pending timed stop from an earlier scan so it cannot end the new one early.
        handler.removeCallbacksAndMessages(null)
        stopScan()
        if (!start) return
        psaRepository.getDeviceWhitelist(object : EventResponse<Whitelist> {
            override fun onSuccess(item: Whitelist) {
                // Posting moves the whitelist update and the scan start onto the main looper,
                // where the stop timer also runs.
                handler.post {
                    whitelist = item.devices
                    startScan()
                }
            }

            override fun onFailure(error: String) {
                Log.e(TAG, "No se obtuvo la lista de botones: $error")
                broadcast(Intent("device_bluetooth_error"))
            }
        })
    }

    /**
     * Connects the device unless a button is already connected or connecting.
     */
    fun connect(device: BluetoothDevice) {
        // While a button is connecting or connected, further calls do nothing, so a button seen
        // again in a scan is not connected twice.
        if (gatt != null) return
        Log.d(TAG, "Conectando ${device.address}")
        gatt = device.connectGatt(this, false, gattCallback)
    }

    /**
     * Drops the current button, if any, and connects this one.
     */
    fun forceConnect(device: BluetoothDevice) {
        gatt?.close()
        gatt = null
        connect(device)
    }

    fun disconnect() {
        val current = gatt ?: return
        // The field is cleared before disconnecting so a later state callback for this GATT leaves
        // any newer connection alone; the disconnect is announced here instead.
        gatt = null
        current.disconnect()
        current.close()
        announceDisconnected(current.device)
    }

    private fun startScan() {
        // Null when there is no Bluetooth adapter or Bluetooth is off.
        val scanner = scanner()
        if (scanner == null) {
            Log.e(TAG, "Bluetooth apagado o no disponible")
            broadcast(Intent("device_bluetooth_error"))
            return
        }
        try {
            scanner.startScan(scanCallback)
            // Set only after startScan returns, so a SecurityException leaves the flag false.
            scanning = true
            // With SCAN_PERIOD at 30000 ms, the scan stops after 30 seconds unless rescan cancels
            // the timer first.
            handler.postDelayed({ stopScan() }, SCAN_PERIOD)
        } catch (e: SecurityException) {
            Log.e(TAG, "Sin permiso para buscar botones", e)
            broadcast(Intent("device_bluetooth_error"))
        }
    }

    private fun stopScan() {
        // Repeated calls, such as the timer firing after rescan(false), do nothing.
        if (!scanning) return
        scanning = false
        scanner()?.stopScan(scanCallback)
    }

    private fun scanner() = (getSystemService(BLUETOOTH_SERVICE) as BluetoothManager).adapter?.bluetoothLeScanner

    private fun announceDisconnected(device: BluetoothDevice) {
        broadcast(Intent("device_disconnected").putExtra("device_extra", device))
        bluetoothDeviceNotification(this, getString(R.string.button_disconnected), buttonName(device))
    }

    private fun onButtonPressed() {
        Log.d(TAG, "Botón presionado: enviando pánico")
        // The press time, in milliseconds, is saved before any network step, so it is kept even if
        // sending fails.
        psaRepository.saveLastButtonPresses(System.currentTimeMillis())
        // Each step runs in the previous step's callback: location, then the messaging token, then
        // the direct send.
        locationHelper.getLastLocation { location ->
            FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
                psaRepository.sendPanicDirect(token, location, object : EventResponse<WebServiceResult> {
                    override fun onSuccess(item: WebServiceResult) {
                        notifyPanicWasSendWithBluetoothDevice(this@BluetoothService)
                    }

                    override fun onFailure(error: String) {
                        Log.e(TAG, "Error al enviar pánico del botón: $error")
                    }
                })
            }
        }
    }

    /**
     * Falls back to the address for a button that no scan of this service has found.
     */
    private fun buttonName(device: BluetoothDevice) = found[device.address]?.name ?: device.address

    /**
     * setPackage limits delivery to this app's receivers.
     */
    private fun broadcast(intent: Intent) = sendBroadcast(intent.setPackage(packageName))

    companion object {
        private const val TAG = "BluetoothService"
        private const val FOREGROUND_ID = 1972
        private const val SCAN_PERIOD = 30000L
        // Short code of the standard Client Characteristic Configuration descriptor, which is
        // written to switch notifications on.
        private const val CLIENT_CONFIGURATION = "2902"
    }
}
