/*
 * Shows nearby Bluetooth devices reported by a bound BluetoothService, lets the user pick one to
 * connect, and keeps the screen in step with the connected address stored in PsaViewModel.
 * BluetoothService sends its results as broadcasts, and BluetoothServiceSubscriber turns them into
 * found, connected, disconnected and error callbacks. Those callbacks add list rows, save or clear
 * the stored address, and start another scan. Binding to the service is asynchronous, so the flags
 * refreshPending, connectPending and waitUntilServiceAlive, together with the address-keyed queue,
 * hold work until onServiceConnected runs it. A 30-second CountDownTimer moves the scan progress
 * bar.
 */
package com.dalrato.newgenpsa.ui

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrato.newgenpsa.R
import com.dalrato.newgenpsa.service.BluetoothService
import com.dalrato.newgenpsa.service.BluetoothServiceSubscriber
import com.dalrato.newgenpsa.ui.adapter.BluetoothListAdapter
import com.dalrato.newgenpsa.viewmodel.PsaViewModel
import com.dalrato.newgenpsa.viewmodel.ViewModelFactory
import com.dalrato.newgenpsa.vo.BluetoothDeviceRow
import dagger.android.AndroidInjection
import javax.inject.Inject

class BluetoothActivity : AppCompatActivity() {

    private lateinit var mCtx: Activity
    private lateinit var bluetoothList: RecyclerView
    private val deviceRowArrayList = ArrayList<BluetoothDeviceRow>()
    private lateinit var bluetoothListAdapter: BluetoothListAdapter
    internal var bluetoothService: BluetoothService? = null
    private val bluetoothServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            // The binder must be a BluetoothServiceBinder, or this cast throws ClassCastException.
            // The deferred work below runs in a fixed order: queued reconnects first, then a
            // pending rescan, then a pending forced connection.
            bluetoothService = (iBinder as BluetoothService.BluetoothServiceBinder).service
            if (waitUntilServiceAlive) {
                dispatchQueue()
            }
            if (refreshPending) {
                refreshPending = false
                refresh()
            }
            if (connectPending) {
                connectPending = false
                // device was stored by forceConnection just before it bound the service, so the
                // non-null assertion depends on connectPending and device always being set
                // together.
                bluetoothService!!.forceConnect(device!!)
            }
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            // After this, refresh logs and returns early, and forceConnection binds again.
            bluetoothService = null
        }
    }
    private lateinit var bluetoothServiceSubscriber: BluetoothServiceSubscriber
    private var waitUntilServiceAlive = false
    /**
     * The queue is keyed by address, so repeated found events for the same device produce a single
     * connect call when it is dispatched.
     */
    private val queue: MutableMap<String, BluetoothDevice> = mutableMapOf()
    internal var refreshPending = false
    internal var connectPending = false
    internal var device: BluetoothDevice? = null
    /**
     * This is assigned at the end of onCreate. Row selection and refresh both use it and can only
     * run after onCreate finishes.
     */
    private lateinit var countDownTimer: CountDownTimer

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    private val psaViewModel: PsaViewModel by viewModels {
        viewModelFactory
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs first, so viewModelFactory is set before psaViewModel is first resolved
        // in setConnectionDisplay.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bluetooth)
        mCtx = this

        // Check for actionBar available in both SDK versions
        if (actionBar != null) {
            // actionBar is the framework action bar; under an AppCompat theme it is normally null,
            // and the support action bar branch is taken instead.
            actionBar!!.setDisplayHomeAsUpEnabled(true)
        } else {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        // La vista
        bluetoothList = findViewById(R.id.viewBluetoothDevices)
        bluetoothListAdapter = BluetoothListAdapter()
        bluetoothListAdapter.devices = deviceRowArrayList
        bluetoothList.adapter = bluetoothListAdapter
        bluetoothList.setHasFixedSize(false)
        bluetoothList.layoutManager = LinearLayoutManager(this)
        // Selecting a row stops the scan and its progress display, marks that row as connecting,
        // and disables every row's connect control so that only one attempt is in flight. The
        // connection itself is posted to run one second later on the main thread.
        bluetoothListAdapter.setDeviceSelectedListener(object : BluetoothListAdapter.DeviceSelectedListener {
            override fun onDeviceSelected(position: Int) {
                // The row is read before the list changes. A row without a device makes the
                // delayed row.device!! throw.
                val row = bluetoothListAdapter.devices[position]
                bluetoothService?.rescan(false)
                countDownTimer.cancel()
                findViewById<ProgressBar>(R.id.scanProgress).setVisibility(View.INVISIBLE)
                bluetoothListAdapter.devices[position].setConnecting(true)
                for (deviceRow in bluetoothListAdapter.devices) {
                    deviceRow.setEnableConnect(false)
                }
                bluetoothListAdapter.notifyDataSetChanged()
                Handler(Looper.getMainLooper()).postDelayed(Runnable { forceConnection(row.device!!) }, 1000)
            }
        })

        // Escucha los eventos del bluetooth service
        val bluetoothServiceFilter = IntentFilter()
        // These action strings must match what BluetoothService broadcasts. Because the receiver
        // is registered as not exported, only broadcasts from inside this app reach it.
        bluetoothServiceFilter.addAction("device_found")
        bluetoothServiceFilter.addAction("device_connected")
        bluetoothServiceFilter.addAction("device_disconnected")
        bluetoothServiceFilter.addAction("device_bluetooth_error")
        setConnectionDisplay()
        bluetoothServiceSubscriber = BluetoothServiceSubscriber(object : BluetoothServiceSubscriber.BluetoothSubscriberListener {
            override fun onDeviceFound(device: BluetoothDevice, extra: String) {
                insertDeviceIntoList(device, extra)
            }

            override fun onDeviceConnected(device: BluetoothDevice) {
                Log.d(TAG, "bluetoothServiceSubscriber.DEVICE_CONNECTED")
                handleDeviceConnectedEvent(device)
                // The list is emptied after a connection. The refresh below fills it again, and
                // new rows arrive with connect disabled because an address is now saved.
                bluetoothListAdapter.devices.clear()
                bluetoothListAdapter.notifyDataSetChanged()
                val connectedMessage = String.format(
                    "%s %s %s",
                    getString(R.string.button),
                    device.name.trim { it <= ' ' },
                    getString(R.string.connected_successfully)
                )
                Toast.makeText(
                    mCtx,
                    connectedMessage, Toast.LENGTH_LONG
                ).show()
                setConnectionDisplay()
                refresh()
            }

            override fun onDeviceDisconnected(device: BluetoothDevice) {
                Log.d(TAG, "bluetoothServiceSubscriber.DEVICE_DISCONNECTED")
                bluetoothListAdapter.notifyDataSetChanged()
                val disconnectedMessage = String.format(
                    "%s %s %s",
                    getString(R.string.button),
                    device.name.trim { it <= ' ' },
                    getString(R.string.disconnected_successfully)
                )
                Toast.makeText(
                    mCtx,
                    disconnectedMessage, Toast.LENGTH_LONG
                ).show()
                setConnectionDisplay()
                refresh()
            }

            override fun onBluetoothError() {
                Toast.makeText(mCtx, "Error en servicio Bluetooth", Toast.LENGTH_LONG)
                    .show()
            }
        })
        ContextCompat.registerReceiver(
            this,
            bluetoothServiceSubscriber,
            bluetoothServiceFilter,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        val bluetoothServiceIntent = Intent(this, BluetoothService::class.java)
        // BIND_AUTO_CREATE starts the service if needed. bluetoothService stays null until
        // onServiceConnected fires.
        bindService(
            bluetoothServiceIntent, bluetoothServiceConnection,
            BIND_AUTO_CREATE
        )

        // Prende el bluetooth
        val bluetoothManager = getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
        val bluetoothAdapter = bluetoothManager.adapter
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled) {
                // After asking the adapter to turn on, the activity broadcasts a custom action so
                // other components can react.
                bluetoothAdapter.enable()
                val bluetoothBroadcast = Intent()
                bluetoothBroadcast.action = "bluetooth_device_enable"
                sendBroadcast(bluetoothBroadcast)
                Log.d(TAG, "Notify that bluetooth is enabled now")
            }
        } else Log.e(TAG, "No Bluetooth available!")
        // The timer runs for 30 s and ticks about once a second. Each tick adds 3 to the progress,
        // so after 10 ticks the bar reads 30. onFinish hides the bar.
        countDownTimer = object : CountDownTimer(30000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                findViewById<ProgressBar>(R.id.scanProgress).incrementProgressBy(3)
            }

            override fun onFinish() {
                findViewById<ProgressBar>(R.id.scanProgress).setVisibility(View.INVISIBLE)
            }
        }
    }

    /**
     * A rescan needs a bound service. It resets the bar to 0, restarts the timer and calls
     * rescan(true). Row selection calls rescan(false) to stop it.
     */
    private fun refresh() {
        Log.d(TAG, ".refresh()")
        if (bluetoothService == null) {
            Log.e(TAG, "Can't start searching devices")
            return
        }
        val progressBar = findViewById<ProgressBar>(R.id.scanProgress)
        // findViewById returns null if the layout lacks this id. In that case the scan still runs,
        // without the timer.
        if (progressBar != null) {
            progressBar.visibility = View.VISIBLE
            progressBar.progress = 0
            countDownTimer.start()
        }
        bluetoothService?.rescan(true)
    }

    // Menu
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.bluetooth_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (itemId == R.id.refresh) {
            refresh()
        } else if (itemId == R.id.disconnectBluetooth) {
            // Disconnecting also clears the saved address, which makes rows connectable again, and
            // then rescans. If the service is not bound, the user only gets a retry toast.
            if (bluetoothService != null) {
                bluetoothService!!.disconnect()
                handleDeviceDisconnectedEvent()
                refresh()
            } else {
                Toast.makeText(
                    mCtx,
                    "Intente de nuevo por favor", Toast.LENGTH_SHORT
                ).show()
            }
        } else if (itemId == android.R.id.home) {
            val intent = Intent(this, MainActivity::class.java)
            // CLEAR_TOP together with SINGLE_TOP returns to an existing MainActivity instance
            // instead of stacking a new one, and this activity then finishes.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(intent)
            finish()
        }
        return true
    }

    // Libera el servicio Bluetooth
    override fun onDestroy() {
        super.onDestroy()
        // Unbinding and unregistering mirror the bind and registration done in onCreate.
        unbindService(bluetoothServiceConnection)
        unregisterReceiver(bluetoothServiceSubscriber)
    }

    override fun onResume() {
        super.onResume()
        // On the first resume the service is usually not bound yet and refresh() would return
        // early, so the rescan is marked pending and run by onServiceConnected. Later resumes,
        // with the service still bound, rescan at once.
        if (bluetoothService != null) refresh() else refreshPending = true
    }

    /**
     * Sends a connect for each device queued while the service was unbound. Clearing the queue
     * afterwards keeps a later bind from repeating those connects.
     */
    private fun dispatchQueue() {
        for ((_, queuedDevice) in queue) {
            bluetoothService?.connect(queuedDevice)
        }
        queue.clear()
    }

    /**
     * A found device is ignored if a row with the same address already exists. A device whose
     * address matches the saved one is reconnected instead of listed; every other device becomes a
     * new row.
     */
    private fun insertDeviceIntoList(newDevice: BluetoothDevice, extra: String) {
        for (row in deviceRowArrayList) {
            if (row.device?.address == newDevice.address) {
                return
            }
        }
        // The serial is the last five characters of the trimmed address; for example,
        // 00:11:22:33:AB:CD gives AB:CD, and the row reads "extra - AB:CD".
        val serialNumber = newDevice.address.trim { it <= ' ' }.substring(
            newDevice.address.trim { it <= ' ' }.length - 5
        )
        val displayLine = String.format("%s - %s", extra, serialNumber)
        val row = BluetoothDeviceRow(displayLine, newDevice)

        val psaParameters = psaViewModel.psaParameters
        // Rows are connectable only while no device address is saved in the view model.
        row.setEnableConnect(psaParameters.bluetoothDeviceConnected == null)
        val bluetoothDeviceConnected = psaParameters.bluetoothDeviceConnected
        if (bluetoothDeviceConnected != null && newDevice.address == bluetoothDeviceConnected) {
            Log.i(
                TAG,
                String.format(
                    "Device '%s' Try to connect if not connected because is here",
                    newDevice.address
                )
            )
            // If the service is not bound yet, the device is queued and onServiceConnected
            // dispatches it.
            if (bluetoothService == null) {
                waitUntilServiceAlive = true
                queue[newDevice.address] = newDevice
            } else {
                bluetoothService?.connect(newDevice)
            }
        } else {
            Log.i(
                TAG,
                String.format("Añadiendo Device '%s' a la lista", newDevice.address)
            )
            deviceRowArrayList.add(row)
            bluetoothListAdapter.notifyDataSetChanged()
        }
    }

    /**
     * With no bound service, the device and the connectPending flag are stored and a new bind is
     * requested, so onServiceConnected completes the forced connection.
     */
    fun forceConnection(device: BluetoothDevice) {
        if (bluetoothService != null) {
            bluetoothService!!.forceConnect(device)
        } else {
            val intent = Intent(this, BluetoothService::class.java)
            connectPending = true
            this.device = device
            bindService(intent, bluetoothServiceConnection, BIND_AUTO_CREATE)
        }
    }

    /**
     * The label shows the saved address, or the select-button prompt when none is saved. Every
     * row's connect control is enabled exactly when no address is saved.
     */
    fun setConnectionDisplay() {
        var deviceName: String?
        val psaParameters = psaViewModel.psaParameters
        deviceName = if (psaParameters.bluetoothDeviceConnected == null) {
            getString(R.string.select_button)
        } else {
            psaParameters.bluetoothDeviceConnected
        }
        val connectedAddress = findViewById<TextView>(R.id.connectedAddress)
        connectedAddress.text = deviceName
        val buttonsDisabled = !(psaParameters.bluetoothDeviceConnected == null)
        for (i in bluetoothListAdapter.devices.indices) {
            bluetoothListAdapter.devices[i].setEnableConnect(!buttonsDisabled)
        }
        bluetoothListAdapter.notifyDataSetChanged()
    }

    /**
     * Only the trimmed address is persisted. setConnectionDisplay and insertDeviceIntoList read it
     * back through psaParameters.
     */
    private fun handleDeviceConnectedEvent(device: BluetoothDevice) {
        val deviceName = device.name.trim { it <= ' ' }
        val deviceSerialNumber = device.address.trim { it <= ' ' }.substring(
            device.address.trim { it <= ' ' }.length - 5
        )
        val deviceNameAndSerialNumber = String.format("%s - %s", deviceName, deviceSerialNumber)
        psaViewModel.saveBluetoothDeviceParams(device.address.trim({ it <= ' ' }))
    }

    private fun handleDeviceDisconnectedEvent() {
        Log.e(TAG, "setting bluetoothDeviceName to null")
        // Saving null marks the activity as having no connected device, so the next display update
        // and any newly found rows become connectable.
        psaViewModel.saveBluetoothDeviceParams(null)
    }

    companion object {
        /**
         * The log tag is the fully qualified class name.
         */
        private val TAG = BluetoothActivity::class.java.name
    }
}
