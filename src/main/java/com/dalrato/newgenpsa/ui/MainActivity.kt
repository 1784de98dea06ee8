/*
 * Runs the app's main screen and sends users elsewhere if they are not ready for it: a phone still
 * equal to a fixed string goes to LoginActivity, and a terms flag of "1" goes to
 * PrivacyPolicyActivity. Otherwise it shows a map centred on the device, posts one location fix on
 * every resume, and on every start launches the Bluetooth service and schedules the periodic jobs.
 * A press-and-hold on the panic button vibrates and sends the last known location after 3000 ms.
 * The options menu handles arm/disarm with a key and unregistering. googleMap and mMenu are filled
 * in by later callbacks, so the code that uses them checks for null and is called again from those
 * callbacks.
 */
package com.dalrato.newgenpsa.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.provider.Settings
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.annotation.ColorInt
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.messaging.FirebaseMessaging
import com.dalrato.newgenpsa.R
import com.dalrato.newgenpsa.common.Constants
import com.dalrato.newgenpsa.repo.EventResponse
import com.dalrato.newgenpsa.service.BleRescanJobService
import com.dalrato.newgenpsa.service.BluetoothService
import com.dalrato.newgenpsa.service.LocationUpdateJobService
import com.dalrato.newgenpsa.service.PanicCacheJobService
import com.dalrato.newgenpsa.util.LocationHelper
import com.dalrato.newgenpsa.viewmodel.PsaViewModel
import com.dalrato.newgenpsa.viewmodel.ViewModelFactory
import com.dalrato.newgenpsa.vo.Status
import com.dalrato.newgenpsa.vo.WebServiceResult
import com.dalrato.newgenpsa.workers.HeartbeatWorker

import dagger.android.AndroidInjection

import javax.inject.Inject

/**
 * Acts as its own touch listener for the panic button and as the map-ready callback, so onTouch
 * and onMapReady are both entry points into this class.
 */
class MainActivity : AppCompatActivity(), View.OnTouchListener, OnMapReadyCallback {

    companion object {
        val TAG: String = MainActivity::class.java.simpleName
        /**
         * Passed to ActivityCompat.requestPermissions in checkForPermissions and matched in
         * onRequestPermissionsResult, so the location result can be told apart from other
         * requests.
         */
        const val MY_PERMISSIONS_REQUEST_CODE = 1968
    }

    /**
     * Set by AndroidInjection.inject in onCreate; if it is read before that, a lateinit exception
     * is thrown.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    @Inject
    lateinit var locationHelper: LocationHelper

    /**
     * The viewModels delegate creates the model on first access, so the first read (psaParameters
     * in onCreate) must come after injection has set viewModelFactory.
     */
    val psaViewModel: PsaViewModel by viewModels { viewModelFactory }

    /**
     * Stays null until onMapReady runs, which can be after onCreate and after the permission
     * result; centerMap does nothing while it is null.
     */
    private var googleMap: GoogleMap? = null
    /**
     * Set only in onCreateOptionsMenu; onResume can call setMenuText before the menu is inflated,
     * so setMenuText returns early while this is null.
     */
    private var mMenu: Menu? = null
    /**
     * True only between ACTION_DOWN and ACTION_UP/CANCEL on the panic button.
     */
    private var sendPanic: Boolean = false
    /**
     * Bound to the main looper, so longPressed runs on the UI thread and can vibrate, observe
     * LiveData and start activities.
     */
    private val handler = Handler(Looper.getMainLooper())
    // One runnable for every press, so releasing the button before 3000 ms removes the one that
    // the press queued. It also reads sendPanic when it fires, not when posted.
    private val longPressed = Runnable {
        if (sendPanic) sendPanic()
    }

    /**
     * Registered as a property initializer, so it exists before the activity is started, which the
     * Activity Result API requires. The callback gets a map from permission to grant result.
     */
    private val requestBluetoothPermissionsLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        val bluetoothScanGranted = permissions.getOrDefault(Manifest.permission.BLUETOOTH_SCAN, false)
        // getOrDefault returns false for a permission missing from the map, so a permission that
        // was not reported counts as denied and the warning is shown.
        val bluetoothConnectGranted = permissions.getOrDefault(Manifest.permission.BLUETOOTH_CONNECT, false)

        if (bluetoothScanGranted && bluetoothConnectGranted) {
            Log.d(TAG, "Permisos Bluetooth concedidos")
            startBluetoothService()
        } else {
            Log.d(TAG, "Permisos Bluetooth no concedidos")
            showBluetoothWarning()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so the lateinit fields are set before anything
        // reads them.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val psaParameters = psaViewModel.psaParameters

        // Runs before the early returns, so the notification channels exist even when the user is
        // sent to login or terms.
        createNotificationChannelIfNeeded()

        // NEW_TASK plus CLEAR_TASK empties the back stack, so pressing back from login cannot
        // return here; finish and return skip the rest of the setup.
        if (psaParameters.phone == "XXXXXXXXXX") {
            val intent: Intent = Intent(this, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
            return
        }

        // CLEAR_TOP plus SINGLE_TOP reuses a PrivacyPolicyActivity already on the stack instead of
        // opening a second one.
        if (psaParameters.requiresTermsAcceptance == "1") {
            val intent: Intent = Intent(this, PrivacyPolicyActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(intent)
            finish()
            return;
        }

        // Revisar permisos y centrar el mapa en la ubicación
        if (checkForPermissions()) {
            centerMap()
        }

        // Escuchar por presionada de pánico
        val panicButton: ImageButton = findViewById(R.id.panicAction)
        // Touch events, not clicks, are needed because the panic logic depends on both press and
        // release.
        panicButton.setOnTouchListener(this)


        // Asignar la propiedad 'hasBanner' a la visibilidad del banner
        val banner: ImageView = findViewById(R.id.ban)
        // INVISIBLE keeps the banner's space in the layout, so the layout does not shift when the
        // flag changes.
        banner.visibility = if (psaParameters.hasBanner == "1") View.VISIBLE else View.INVISIBLE

        // Obtener el mapa de forma asíncrona
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // Calls onMapReady later on the main thread, which stores the map and centres it.
        mapFragment.getMapAsync(this)

        // Poner el telefono en el UI
        findViewById<TextView>(R.id.version).text = psaParameters.phone + " v4.6.1"
    }

    override fun onResume() {
        super.onResume()
        // Each return to the foreground posts one fresh location; setMenuText refreshes the
        // arm/disarm title, which may have changed while another activity was on top.
        startLocationUpdates()
        setMenuText()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only grantResults[0] is checked; it matches ACCESS_FINE_LOCATION, the first entry of
        // every array that checkForPermissions requests.
        when (requestCode) {
            MY_PERMISSIONS_REQUEST_CODE ->
                if (grantResults.isNotEmpty()) {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        Log.e(TAG, "Unsuario no permitió servicios de localización")
                    } else {
                        Log.d(TAG, "Usuario permitió servicios de localización")
                        centerMap()
                    }
                }
        }
        // Forwards to super so fragments and other registered handlers still get the result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onMapReady(theMap: GoogleMap) {
        googleMap = theMap
        // Needed because the map can arrive after permission was granted; whichever of the two
        // happens last does the centring.
        centerMap()
    }

    /**
     * Lint cannot see that checkForPermissions already checked the location grant, so the
     * MissingPermission warning is suppressed here.
     */
    @SuppressLint("MissingPermission")
    private fun centerMap() {
        // Because checkForPermissions prompts whenever access is missing, each call made without
        // permission, such as from onMapReady, shows the prompt or rationale again.
        if (googleMap != null && checkForPermissions()) {
            googleMap?.isMyLocationEnabled = true
            // The callback may get null; in that case the map stays where it is. On a fix, the
            // camera jumps to the point and then animates to zoom level 15.
            locationHelper.requestOneLocationUpdate {
                it?.let {
                    val lat = it.latitude
                    val lng = it.longitude
                    val coordinate = LatLng(lat, lng)
                    googleMap?.moveCamera(CameraUpdateFactory.newLatLng(coordinate))
                    googleMap?.animateCamera(CameraUpdateFactory.zoomTo(15f))
                }
            }
        }
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // The button is looked up on each event rather than cached; v is not used.
        val button: ImageButton = findViewById(R.id.panicAction)

        return when (event!!.action) {
            // Returning true on ACTION_DOWN is what makes the view receive the later UP or CANCEL
            // events of the same gesture.
            MotionEvent.ACTION_DOWN -> {
                Toast.makeText(this, R.string.time_pressed, Toast.LENGTH_LONG).show()
                button.background = getDrawable(R.drawable.oval_shape_pressed)
                button.setImageDrawable(getDrawable(R.drawable.ic_warning_black_96dp))
                sendPanic = true
                // If UP or CANCEL does not arrive within 3000 ms, longPressed runs and sends the
                // panic.
                handler.postDelayed(longPressed, 3000)
                true
            }
            // CANCEL is handled like UP, so a gesture taken over by a parent view also restores
            // the button and drops the pending panic.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                button.background = getDrawable(R.drawable.oval_shape)
                button.setImageDrawable(getDrawable(R.drawable.ic_warning_white_96dp))
                Log.d(TAG, "removiendo callbacks...")
                sendPanic = false
                handler.removeCallbacks(longPressed)
                true
            }
            else -> false
        }
    }

    /**
     * Keeps the menu so setMenuText can change the arm/disarm item later, outside this callback.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        mMenu = menu
        setMenuText()
        return true
    }

    /**
     * Returns true for every item, including ids not handled here, so no item selection reaches
     * the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.assemblyDisarm -> showAssembleDisarmDialog()
            R.id.bluetoothSync -> startActivity(Intent(this, BluetoothActivity::class.java))
            R.id.quit -> {
                val builder: AlertDialog.Builder = AlertDialog.Builder(this)
                builder.setCancelable(false)
                // Not cancelable, so the dialog closes only through its two buttons.
                builder.setMessage(getString(R.string.session_close_confirmation))
                        .setPositiveButton("Unregister") { _,_ ->
                            unregister()
                        }
                        .setNegativeButton("Cancel") { dialog,_ -> dialog.dismiss()  }
                val d: AlertDialog = builder.create()
                d.show()
            }
        }

        return true
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start. Scheduling a job whose id is already scheduled replaces it, so
        // repeated starts leave one job per id.
        startServices()
    }

    private fun unregister() {
        // The messaging token is fetched first because each server call here is sent with it; only
        // a success listener is attached.
        FirebaseMessaging.getInstance().token.addOnSuccessListener {
            // Observing with this activity ties the observer to its lifecycle; SUCCESS clears the
            // task and goes to login, ERROR shows a toast, LOADING only logs.
            psaViewModel.unregister(it).observe(this){ unregister ->
                when (unregister.status) {
                    Status.SUCCESS -> {
                        Log.d(TAG, "unregister Status.SUCCESS")
                        val intent = Intent(this, LoginActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                        finish()
                    }
                    Status.LOADING -> Log.d(TAG, "unregister Status.LOADING")
                    Status.ERROR -> {
                        Log.e(TAG, "unregister Status.ERROR")
                        Toast.makeText(this, R.string.comm_error, Toast.LENGTH_LONG).show()
                    }

                    else -> {}
                }
            }
        }
    }

    /**
     * Called from onResume, onCreateOptionsMenu and after a successful arm change. It maps "0" to
     * "Armar", "1" to "Desarmar" and "-1" to a hidden item; any other value leaves the item
     * unchanged.
     */
    fun setMenuText() {
        val menu: Menu? = mMenu

        if (menu == null) {
            Log.w(TAG, "Menu is null when trying to change text")
            return
        }

        val menuAssemblyDisarm: MenuItem? = menu.findItem(R.id.assemblyDisarm)

        if (menuAssemblyDisarm == null) {
            Log.w(TAG, "Menu item assemblyDisarm does not exist")
            return
        }

        val arm = psaViewModel.psaParameters.assemblyDisarm

        Log.d("Main", String.format("setMenuText arm = %s", arm))
        when (arm) {
            "0" -> {
                Log.d("Main", "setMenuText Armar")
                menuAssemblyDisarm.isVisible = true
                menuAssemblyDisarm.title = "Armar"
            }
            "1" -> {
                Log.d("Main", "setMenuText Desarmar")
                menuAssemblyDisarm.title = "Desarmar"
                menuAssemblyDisarm.isVisible = true
            }
            "-1" -> {
                menuAssemblyDisarm.title = ""
                menuAssemblyDisarm.isVisible = false
            }
        }
    }

    /**
     * Call the webservice to change the operating mode
     * @param assemblyDisarmKey
     */
    private fun changeArmedState(assemblyDisarmKey: String) {
        // Sends the opposite of the stored state: a stored "0" sends "1", and any other value,
        // such as "1" or "-1", sends "0".
        Log.d(
            TAG, String.format("Assembly - Disarm key: %s", assemblyDisarmKey)
        )
        locationHelper.getLastLocation {
            val arm: String
            val assemblyDisarm = psaViewModel.psaParameters.assemblyDisarm
            arm = if ("0" == assemblyDisarm) {
                "1"
            } else {
                "0"
            }
            FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
                // Llamar al webservice
                psaViewModel.changeArmedStateDirect(
                        token,
                        arm,
                        assemblyDisarmKey,
                        object : EventResponse<WebServiceResult> {
                            override fun onSuccess(item: WebServiceResult) {
                                // A null code, or any code other than 200 (for example 401), is
                                // treated as a wrong key and shown in a dialog; the menu is left
                                // unchanged.
                                if (item.code == null || item.code != 200) {
                                    Log.e(TAG, "Unauthorized response from panel code")
                                    AlertDialog.Builder(this@MainActivity)
                                        .setTitle(getString(R.string.arm_title))
                                        .setMessage(getString(R.string.arm_wrong_code))
                                        .setPositiveButton(getString(R.string.continue_button)) { dialog, _ ->
                                            dialog.cancel()
                                        }.show()
                                } else {
                                    // Reads psaParameters again instead of using the arm value
                                    // that was sent, so the toast and the menu show whatever the
                                    // parameters hold when the response arrives.
                                    val assemblyDisarm = psaViewModel.psaParameters.assemblyDisarm
                                    // Ahora poner el texto correcto del menú para "Armar/Desarmar"
                                    setMenuText()
                                    // Notificar el estado nuevo al usuario
                                    val message: String = if ("1" == assemblyDisarm)
                                        getString(R.string.ARMED_ACK) else getString(R.string.DISARMED_ACK)
                                    Toast.makeText(this@MainActivity, message, Toast.LENGTH_LONG).show()
                                }
                            }
                            override fun onFailure(error: String) {
                                Log.e(TAG, "changeArmedState Status.ERROR")
                                Toast.makeText(
                                    this@MainActivity,
                                    R.string.comm_error,
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        })
            }
        }
    }

    /**
     * Show dialog to let user input Arm/Disarm key
     */
    private fun showAssembleDisarmDialog() {
        // The view is inflated fresh on each call, so a reopened dialog starts with an empty key
        // field.
        val view: View =
            View.inflate(this, R.layout.aseemble_disarm_dialog_layout, null)
        val assembleDisarmKey: EditText = view.findViewById(R.id.assembleDisarmKey)

        // Uses the framework android.app.AlertDialog here, unlike the appcompat dialogs elsewhere
        // in this class.
        val builder: android.app.AlertDialog.Builder = android.app.AlertDialog.Builder(this)

        builder.setTitle("Armado y desarmado")
        builder.setView(view)
        builder.setPositiveButton(
            "Aceptar"
        ) { dialog,_ ->
            Log.d(
                TAG, "On click listener"

            )
            val key: String = assembleDisarmKey.text.toString()

            // The trim removes every character at or below a space, so a key of "   " becomes
            // empty; a toast is shown and the dialog is rebuilt, because the button click has
            // already closed it.
            if (key.trim { it <= ' ' }.isEmpty()) {
                Toast.makeText(this, "El campo es obligatorio", Toast.LENGTH_SHORT).show()
                showAssembleDisarmDialog()
            } else {
                changeArmedState(key)
            }
        }
        builder.setNegativeButton(
            "Cancelar"
        ) { dialog, _ ->
            Log.d(
                TAG, "On click listener"
            )

            dialog.cancel()
        }
        builder.show()
    }

    private fun startLocationUpdates() {
        Log.d(TAG, "startLocationUpdates()")
        // Gets one fix, then the token, then posts the position through the view model's cached
        // update; an ERROR status shows a communication toast.
        locationHelper.requestOneLocationUpdate { location ->
            FirebaseMessaging.getInstance().token.addOnSuccessListener {
                psaViewModel.updatePositionWithCache(it, location!!).observe(this) { response ->
                    when (response.status) {
                        Status.SUCCESS -> Log.i(TAG, "updatePositionWithCache changed status to Status.SUCCESS")
                        Status.LOADING -> Log.i(TAG, "updatePositionWithCache changed status to Status.LOADING")
                        Status.ERROR -> {
                            Log.i(TAG, "updatePositionWithCache changed status to Status.ERROR")
                            Toast.makeText(this, R.string.comm_error, Toast.LENGTH_LONG).show()
                        }

                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * Returns true only when fine location is already granted. Otherwise it shows a rationale or
     * requests the permission and returns false, and the answer arrives later in
     * onRequestPermissionsResult.
     */
    private fun checkForPermissions(): Boolean
    {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
                        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            return true
        }

        // True when the user has denied the permission before without choosing not to be asked
        // again; the rationale dialog then requests the permission only if the user taps allow.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
            AlertDialog.Builder(this)
                .setMessage(getString(R.string.location_permission_rationale))
                .setCancelable(false)
                .setNegativeButton(getString(R.string.dismiss), null)
                .setPositiveButton(getString(R.string.allow)) { _,_ ->
                    ActivityCompat.requestPermissions(this,
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION),
                        MY_PERMISSIONS_REQUEST_CODE)
                }
                .create()
                .show()
        } else {
            Log.d(TAG, "No hay permisos de sincronización: solicitando al usuario")
            ActivityCompat.requestPermissions(this,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION)
                else
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION),
                MY_PERMISSIONS_REQUEST_CODE)
        }
        return false
    }

    /**
     * Gets the vibrator from VibratorManager on API 31 and up, and from the older service below
     * that. It uses a 200 ms one-shot effect on API 26 and up, and the plain duration call below
     * that.
     */
    private fun sendPanic() {
        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            (getSystemService(VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator
        } else {
            getSystemService(VIBRATOR_SERVICE) as Vibrator
        }).also { vibrator ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(
                    VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE)
                )
            } else {
                vibrator.vibrate(200)
            }
        }

        // Uses the last known location rather than waiting for a new fix; with no location it
        // posts a notification instead of sending.
        locationHelper.getLastLocation { loc ->
            if (loc != null) {
                FirebaseMessaging.getInstance().token.addOnSuccessListener {
                    psaViewModel.sendPanic(it, loc).observe(this) { resource ->
                        Log.e(TAG, "sendPanic sent. Result = ${resource.data}")
                        // A 401 clears the task and goes to login. A 200 with a non-blank room
                        // opens that room string as a VIEW URI; NEW_TASK lets another app handle
                        // it.
                        if (resource.data?.code == 401) {
                            val intent = Intent(this, LoginActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            startActivity(intent)
                            finish()
                        } else if (resource.data?.code == 200) {
                            // Abrir la sala recibida, si la hay
                            resource.data?.room?.let { room ->
                                if (room.isNotBlank()) {
                                    val intent: Intent = Intent(Intent.ACTION_VIEW, Uri.parse(room))
                                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                                    startActivity(intent)
                                }
                            }
                        }
                    }
                }
            } else {
                // Ya que no se tienen coordenadas, mandar a llamar notificación de que no lleguen coordenadas
                val builder: Notification.Builder
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // This channel id must match the one registered in
                    // createNotificationChannelIfNeeded, or the notification will not show on API
                    // 26 and up.
                    builder = Notification.Builder(this, "com.dalrato.newgenpsa.CHANNEL_ID")
                } else {
                    @Suppress("DEPRECATION")
                    builder = Notification.Builder(this)
                }
                @ColorInt
                val block = ContextCompat.getColor(this, R.color.redButton)

                // FLAG_IMMUTABLE is required for PendingIntents on API 31 and up. With request
                // code 0 and UPDATE_CURRENT, later calls reuse the same PendingIntent.
                val openAppSettings = PendingIntent.getActivity(this, 0,
                    Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

                builder.setSmallIcon(R.drawable.ic_permissions_denied)
                        .setColor(block)
                        .setContentTitle(getString(R.string.need_access_location))
                        .setContentText(getString(R.string.need_access_location_explain))
                        .setContentIntent(openAppSettings)
                        .setAutoCancel(true)

                val notificationManager: NotificationManager =
                        getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                // A fixed id of 0 means repeated failures replace one notification instead of
                // stacking new ones.
                notificationManager.notify(0, builder.build())
            }
        }
    }

    /**
     * Runs on every onCreate. Creating a channel whose id already exists does not add a second
     * one; Android only updates its name and description.
     */
    private fun createNotificationChannelIfNeeded() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel.
            val name = getString(R.string.channel_name)
            val description = getString(R.string.channel_description)
            val channelId = "com.dalrato.newgenpsa.CHANNEL_ID"
            val mChannel = NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT)
            mChannel.description = description
            // In a vibration pattern the first value is the delay before vibrating; the values
            // after it alternate between on and off durations.
            mChannel.vibrationPattern = longArrayOf(700, 1000, 1200)
            val notificationManager: NotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(mChannel)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the call notification NotificationChannel.
            val name = getString(R.string.calls_channel_name)
            val description = getString(R.string.calls_channel_description)
            val channelId = "com.dalrato.newgenpsa.CALLS_ID"
            // High importance lets notifications on the calls channel appear as heads-up alerts,
            // unlike the default-importance general channel.
            val mChannel = NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH)
            mChannel.description = description
            mChannel.vibrationPattern = longArrayOf(700, 1000, 1200)
            val notificationManager: NotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(mChannel)
        }

    }

    /**
     * Inicia el servicio de Bluetooth y programa las labores periódicas:
     *
     * - LocationUpdate, cada 15 minutos, con red.
     * - BleRescan, cada 5 minutos, sin requerir red.
     * - PanicCache, cada 5 minutos, con red.
     *
     * Además arranca el HeartbeatWorker.
     */
    private fun startServices() {
        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT are runtime permissions only from API 31; below
        // that the service starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            requestBluetoothPermissions()
        } else {
            startBluetoothService()
        }
        // Each job has its own id, so rescheduling one replaces only that job. setPersisted keeps
        // it across reboots, which needs the RECEIVE_BOOT_COMPLETED permission.
        val locationUpdateJobId = 1989
        val locationUpdateComponentName = ComponentName(this, LocationUpdateJobService::class.java)

        val bleRescanJobId = 1990
        val bleRescanComponentName = ComponentName(this, BleRescanJobService::class.java)

        val panicCacheJobId = 1991
        val panicCacheComponentName = ComponentName(this, PanicCacheJobService::class.java)

        val jobScheduler = getSystemService(JOB_SCHEDULER_SERVICE) as JobScheduler
        // schedule returns JobScheduler.RESULT_SUCCESS or RESULT_FAILURE; the result is only
        // logged and does not stop the next jobs from being scheduled.
        var result = jobScheduler.schedule(
            JobInfo.Builder(locationUpdateJobId, locationUpdateComponentName)
                .setPeriodic(
                    Constants.LOCATION_UPDATE_FREQUENCY,
                )
                .setPersisted(true)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build()
        )
        Log.d(TAG, String
            .format("JobSchedule de locationUpdate programador regresó %s", result))

        result = jobScheduler.schedule(
            JobInfo.Builder(bleRescanJobId, bleRescanComponentName)
                .setPeriodic(
                    Constants.BLE_RESCAN_FREQUENCY,
                )
                .setPersisted(true)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE)
                .build()
        )
        Log.d(TAG, String
            .format("JobSchedule de bleRescan programador regresó %s", result))

        result = jobScheduler.schedule(
            JobInfo.Builder(panicCacheJobId, panicCacheComponentName)
                .setPeriodic(
                    Constants.PANIC_CACHE_SEND_FREQUENCY,
                )
                .setPersisted(true)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build()
        )
        Log.d(TAG, String
            .format("JobSchedule de panicCache regresó %s", result))

        // The heartbeat runs as a worker, not through JobScheduler, and uses applicationContext so
        // it is not tied to this activity.
        HeartbeatWorker.startWorker(applicationContext)
    }

    private fun startBluetoothService() {
        Log.d(TAG, "Inicializando el BluetoothService")
        val serviceIntent = Intent(this, BluetoothService::class.java)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and up a background-started service must be a foreground service, and it
            // has to call startForeground soon after starting or the system stops it.
            startForegroundService(serviceIntent)
        } else {
            startService(serviceIntent)
        }
    }

    private fun requestBluetoothPermissions() {
        // Both permissions must be granted; if either is missing, the code goes on to the
        // rationale or the request.
        if(ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "La aplicación ya cuenta con permisos de Bluetooth")
            startBluetoothService()
        } else {
            // A rationale for either permission is enough to show the explanation dialog first;
            // the launcher is then started from its accept button.
            if(shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_SCAN)
                || shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_CONNECT)) {

                showBluetoothRationale()
            } else {
                requestBluetoothPermissionsLauncher.launch(arrayOf(
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT
                ))
            }
        }
    }

    /**
     * Cancel leads to showBluetoothWarning, so the user gets the same warning as when the system
     * request is denied.
     */
    private fun showBluetoothRationale() {
        Log.d(TAG, "Solicitando permisos de Bluetooth")
        AlertDialog.Builder(this).setTitle(R.string.bluetooth_permission_title)
            .setMessage(R.string.bluetooth_permission_rationale)
            .setPositiveButton(R.string.accept) { _,_ ->
                requestBluetoothPermissionsLauncher.launch(arrayOf(
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT
                ))
            }.setNegativeButton(R.string.cancel) { _,_ -> showBluetoothWarning() }
            .create().show()
    }

    /**
     * The warning dialog has no buttons; it closes with back or a tap outside, and the Bluetooth
     * service stays off until permissions are granted on a later start.
     */
    private fun showBluetoothWarning() {
        Log.w(TAG, "PSA no cuenta con permisos de Bluetooth")
        AlertDialog.Builder(this).setTitle(R.string.bluetooth_permission_title)
            .setMessage(getText(R.string.bluetooth_permission_warning)).create().show()
    }
}
