/*
 * Keeps this device's registration and alarm state and exchanges it with the web service, queuing
 * what fails to send. Settings such as the phone number and the banner, arm and panic flags live
 * in SharedPreferences under fixed string keys. The registration and arm-state answers write them,
 * and getPsaParameters reads them back; its phone value goes out with every server call except the
 * whitelist request. Positions and panics that could not be delivered are queued in the tables
 * behind positionDao and panicDao, and a later successful send of the same kind clears the whole
 * table. Calls either return LiveData built on NetworkBoundResource or report through an
 * EventResponse callback, with disk work on the diskIO executor and requests on the network
 * executor. A 401 answer on several paths empties both tables, removes the registration settings
 * and raises the unauthorized-instance notification.
 */
package com.dalrato.newgenpsa.repo

import android.content.SharedPreferences
import android.location.Location
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.dalrato.newgenpsa.AppExecutors
import com.dalrato.newgenpsa.common.Constants
import com.dalrato.newgenpsa.db.AppDatabase
import com.dalrato.newgenpsa.ui.notify.Notifier
import com.dalrato.newgenpsa.vo.Panic
import com.dalrato.newgenpsa.vo.Position
import com.dalrato.newgenpsa.vo.PositionPayload
import com.dalrato.newgenpsa.vo.PsaParameters
import com.dalrato.newgenpsa.vo.Resource
import com.dalrato.newgenpsa.vo.WebServiceResult
import com.dalrato.newgenpsa.vo.Whitelist
import com.dalrato.newgenpsa.ws.ApiResponse
import com.dalrato.newgenpsa.ws.ApiSuccessResponse
import com.dalrato.newgenpsa.ws.PsaWebService
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * There is a single shared instance built by the injector, and all state lives in the injected
 * preferences and database. Callers from different screens therefore see the same queued
 * positions, panics and settings.
 */
@Singleton
class PsaRepository @Inject constructor(
    internal val appDatabase: AppDatabase,
    internal val sharedPreferences: SharedPreferences,
    internal val psaWebService: PsaWebService,
    internal val appExecutors: AppExecutors,
    private val notifier: Notifier
) {

    /**
     * Reads the stored settings synchronously on the calling thread and always reports code 200
     * with an empty second field, whatever the last server answer was. Missing keys fall back to
     * defaults. With nothing stored, the phone is "XXXXXXXXXX", banner and arm are "0", panic is
     * the empty string, and the optional values stay null.
     */
    fun getPsaParameters(): PsaParameters {
        val phoneNumber = sharedPreferences.getString("PHONE_NUMBER",
            "XXXXXXXXXX")
        val hasBanner = sharedPreferences.getString("HAS_BANNER",
            "0")
        val assemblyDisarm = sharedPreferences.getString("assembly_disarm",
            "0")
        val bluetoothDeviceConnected = sharedPreferences.getString("bluetooth_device_connected",
            null)
        val panic = sharedPreferences.getString("panic","")

        // saveLastButtonPresses stores the button time as a decimal string, so 1234 is saved as
        // "1234" and read back here as 1234L. An absent key yields the "0" default and therefore
        // 0L.
        val lastButtonPresses:Long = sharedPreferences.getString("last_button_pressed","0")?.toLong()?: 0L

        val requiresTermsAcceptance = sharedPreferences.getString("REQUIRES_TERMS_ACCEPTANCE",
            null)
        val textES = sharedPreferences.getString("TEXT_ES",
            null)
        val textEN = sharedPreferences.getString("TEXT_EN",
            null)
        // The non-null assertions are applied only to the four keys whose reads above supply a
        // non-null default. The optional values are passed through as nullable.
        return PsaParameters(200, "", phoneNumber!!, hasBanner!!, assemblyDisarm!!, panic!!, bluetoothDeviceConnected, lastButtonPresses, requiresTermsAcceptance, textES, textEN)
    }

    /**
     * Removes the registration keys on the disk executor and returns at once. The panic flag, the
     * terms flag and both texts are left in place. Once the task has run, getPsaParameters returns
     * defaults only for the five removed keys.
     */
    fun cleanPsaParameters() {
        appExecutors.diskIO().execute {
            sharedPreferences.edit()
                .remove("PHONE_NUMBER")
                .remove("HAS_BANNER")
                .remove("assembly_disarm")
                .remove("bluetooth_device_connected")
                .remove("last_button_pressed")
                .apply()
        }
    }

    /**
     * Stores the epoch as a string rather than a long, so that getPsaParameters and the register
     * load can parse it with toLong.
     */
    fun saveLastButtonPresses(epoch: Long) {
        appExecutors.diskIO().execute {
            sharedPreferences.edit().putString("last_button_pressed", epoch.toString()).apply()
        }
    }

    /**
     * Passing null to putString removes the key, so a disconnected device reads back as null from
     * getPsaParameters.
     */
    fun saveBluetoothDeviceParams(bluetoothDeviceConnected: String?) {
        appExecutors.diskIO().execute {
            sharedPreferences.edit().putString("bluetooth_device_connected", bluetoothDeviceConnected).apply()
        }
    }

    /**
     * Registers the phone with the server and exposes the stored settings as a Resource stream.
     * processResponse rewrites the answer, saveCallResult persists it, and loadFromDb reports the
     * stored values together with the code of the last answer.
     */
    fun registerPhoneNumber(phone: String, token: String, code: String): LiveData<Resource<PsaParameters>> {
        Log.d(TAG, "searchPhoneNumber")
        return object :
            NetworkBoundResource<PsaParameters,PsaParameters>(appExecutors) {
            // saveCallResult writes this and loadFromDb reads it. A load that runs before any
            // answer reports code 0; one that runs after an answer reports that answer's code, for
            // example 200.
            var returnCode:Int = 0

            override fun saveCallResult(item: PsaParameters,
            ) {
                Log.d(TAG, "searchPhoneNumber saveCallResult item = $item ")

                returnCode = item.code
                // processResponse has set the number, or the placeholder for any other answer. The
                // placeholder matches the default that getPsaParameters returns when no number is
                // stored.
                val phoneNumber : String = item.phone
                // The preference write is queued on the disk executor and uses apply. A
                // getPsaParameters call made before that task runs still sees the previous number
                // and flags.
                appExecutors.diskIO().execute {
                    sharedPreferences.edit()
                        .putString("PHONE_NUMBER", phoneNumber)
                        .putString("HAS_BANNER", item.hasBanner)
                        .putString("assembly_disarm", item.assemblyDisarm)
                        .putString("REQUIRES_TERMS_ACCEPTANCE", item.requiresTermsAcceptance)
                        .putString("TEXT_ES", item.textEs)
                        .putString("TEXT_EN", item.textEn)
                        .apply()
                }

            }

            // Always true, so every registration goes to the server regardless of what is stored.
            override fun shouldFetch(data: PsaParameters): Boolean {
                Log.d(TAG, "searchPhoneNumber shouldFetch")
                return true
            }

            override fun loadFromDb(): LiveData<PsaParameters> {
                Log.d(TAG, "searchPhoneNumber:NetworkBoundResource:loadFromDb")
                val result = MutableLiveData<PsaParameters>()

                // The stored values are posted later, together with the last register result code
                appExecutors.diskIO().execute {
                    val phoneNumber = sharedPreferences.getString("PHONE_NUMBER","XXXXXXXXXX")!!
                    val hasBanner = sharedPreferences.getString("HAS_BANNER", "0")!!
                    val assemblyDisarm = sharedPreferences.getString("assembly_disarm", "0")!!
                    val bluetoothDeviceConnected = sharedPreferences.getString(
                        "bluetooth_device_connected", null)
                    val panic = sharedPreferences.getString("panic", "0")!!
                    val lastButtonPresses = sharedPreferences.getString("last_button_pressed", "0")?.toLong()?: 0L
                    val requiresTermsAcceptance = sharedPreferences.getString("REQUIRES_TERMS_ACCEPTANCE", null)
                    val textES = sharedPreferences.getString("TEXT_ES", null)
                    val textEN= sharedPreferences.getString("TEXT_EN", null)
                    Log.d(TAG, "searchPhoneNumber:NetworkBoundResource:loadFromDb: actualizando con valores de disco")
                    result.postValue(
                        PsaParameters(
                            returnCode,
                            "",
                            phoneNumber,
                            hasBanner,
                            assemblyDisarm,
                            panic,
                            bluetoothDeviceConnected,
                            lastButtonPresses,
                            requiresTermsAcceptance,
                            textES,
                            textEN
                        )
                    )
                }
                Log.d(TAG, "searchPhoneNumber:NetworkBoundResource:loadFromDb: regresando psaParameters vacios")
                return result
            }

            override fun createCall(): LiveData<ApiResponse<PsaParameters>> {
                Log.d(TAG, "createCall ")
                // Only the language part of the default locale is sent, for example "es" for a
                // Spanish locale or "en" for an English one.
                val language = Locale.getDefault().language
                return psaWebService.register(phone, token, code,"F", language)
            }

            // Decides which phone value is stored. Code 200 with status "REGISTERED" or
            // "INSTALLED" keeps the entered phone. Code 200 with any other status, or any other
            // code, gets the placeholder, and code 401 additionally queues cleanPsaParameters. The
            // body is changed in place before being handed to the parent's processResponse.
            override fun processResponse(response: ApiSuccessResponse<PsaParameters>): PsaParameters {
                Log.d(TAG, "searchPhoneNumber:NetworkBoundResource:processResponse")
                if (response.body.code == 200 &&  (response.body.status == "REGISTERED" || response.body.status == "INSTALLED")) {
                    response.body.phone = phone
                } else {
                    response.body.phone = "XXXXXXXXXX"
                    if(response.body.code == 401) {
                        Log.e(TAG, "Código inválido o ya estaba registrado en otro teléfono")
                        cleanPsaParameters()
                    }
                }
                val msg =  "processResponse: response.code = {$response}"
                Log.d(TAG, msg)
                return super.processResponse(response)
            }
        }.asLiveData()
    }

    @Suppress("unused")
    companion object {
        /**
         * Log tag taken from the class's simple name and shared by every log call here.
         */
        val TAG: String = PsaRepository::class.java.simpleName
    }

    /**
     * Sends the current location together with every position that failed earlier and exposes the
     * answer as a Resource. The position is built once at call time with an epoch-second stamp,
     * for example 5250 ms becomes 5. The copy queued on failure therefore carries the original
     * time.
     */
    fun updatePositionWithCache(token: String, location: Location): LiveData<Resource<WebServiceResult>> {
        // loadFromDb fills this on the disk executor and createCall reads it. It stays the empty
        // list until that disk read has run.
        var cache: List<Position> = listOf()
        val position = Position(0, location.latitude, location.longitude, System.currentTimeMillis()/1000L)
        return object :
            NetworkBoundResource<WebServiceResult, WebServiceResult>(appExecutors) {
            override fun saveCallResult(item: WebServiceResult) {
                // The body code, not the HTTP status, picks the branch. 200 clears the queued
                // positions and stores the returned banner, panic and arm flags. 401 wipes
                // everything through unauthorizeInstance, and any other code leaves both the queue
                // and the settings unchanged.
                when (item.code) {
                    200 -> {
                        appExecutors.diskIO().execute {
                            appDatabase.positionDao().clearAll()
                            sharedPreferences.edit()
                                .putString("HAS_BANNER", item.ban)
                                .putString("panic", item.panic)
                                .putString("assembly_disarm", item.arm)
                                .apply()
                        }
                    }
                    401 -> {
                        unauthorizeInstance()
                    }
                    else -> {

                    }
                }
            }

            // Only the current position is inserted. Positions already queued stay in the table,
            // so the next successful send delivers all of them.
            override fun onFetchFailed() {
                Log.e(TAG, "Error de comunicaciones: guardando posición en cache")
                appExecutors.diskIO().execute {
                    appDatabase.positionDao().insert(position)
                }
            }

            override fun loadFromDb():LiveData<WebServiceResult> {
                val result = MutableLiveData<WebServiceResult>()

                // Loads the cached positions that are sent along with the current one
                appExecutors.diskIO().execute {
                    cache = appDatabase.positionDao().getAll()
                    // The posted value is an empty result. The loaded positions travel through the
                    // captured cache variable, not through this LiveData.
                    result.postValue(WebServiceResult())
                }
                return result
            }

            // Reads the phone number synchronously from preferences on whatever thread calls this,
            // and bundles the current position with the cached list.
            override fun createCall(): LiveData<ApiResponse<WebServiceResult>> {
                val positionPayload = PositionPayload(position, cache)
                val psaParameters = getPsaParameters()
                return psaWebService.updatePositionWithCache(
                    phoneNumber = psaParameters.phone,
                    token = token,
                    positionPayload = positionPayload
                )
            }

            override fun shouldFetch(data: WebServiceResult): Boolean {
                return true
            }
        }.asLiveData()
    }

    /**
     * Sends every queued panic in one request and reports through the callback. With an empty
     * table it reports success with an empty result at once, on the disk thread, and makes no
     * request. Otherwise the table is cleared only after a 2xx answer with a body; any other
     * answer or a transport failure leaves the panics queued for a later try.
     */
    fun sendCachedPanicDirect(token: String, eventResponse: EventResponse<WebServiceResult>) {
        appExecutors.diskIO().execute {
            val panics = appDatabase.panicDao().getAll()
            val psaParameters = getPsaParameters()
            if(panics.isEmpty()) {
                eventResponse.onSuccess(WebServiceResult())
            } else
                appExecutors.network().execute {
                    psaWebService.panicCacheNoLiveData(
                        phoneNumber = psaParameters.phone,
                        token = token,
                        panics = panics
                    )
                        .enqueue(object : Callback<WebServiceResult> {
                            override fun onResponse(call: Call<WebServiceResult>, response: Response<WebServiceResult>) {
                                val code = response.code()
                                when {
                                    // Both conditions are needed: a 2xx answer with no body, such
                                    // as a 204, falls to the failure branch.
                                    code in 200..299 && response.body() != null -> {
                                        Log.d(TAG, "notifyEvent.onResponse body != null")
                                        appExecutors.diskIO().execute {
                                            // The clear is queued on the disk executor while
                                            // onSuccess is called immediately, so the callback can
                                            // run before the table is empty.
                                            appDatabase.panicDao().clearAll()
                                        }
                                        eventResponse.onSuccess(response.body()!!)

                                    }
                                    else -> {
                                        val msgError = String.format("Error code = '%s", code)
                                        eventResponse.onFailure(msgError)
                                    }
                                }
                            }

                            override fun onFailure(call: Call<WebServiceResult>, t: Throwable) {
                                eventResponse.onFailure("Error general de comunicaciones")
                            }
                        })
                }}
    }

    /**
     * Sends one panic straight to the server without queuing it first. The panic is stored only
     * when the send fails, so that sendCachedPanicDirect or sendPanic can deliver it later.
     */
    fun sendPanicDirect(
        token: String,
        location: Location?,
        eventResponse: EventResponse<WebServiceResult>
    ) {
        // The time is taken before the work is handed to the network executor. A queued panic thus
        // keeps the moment of the call rather than the moment the request ran; for example, 5250
        // ms gives stamp 5.
        val timeStamp = System.currentTimeMillis() / 1000L
        appExecutors.network().execute {
            val psaParameters = getPsaParameters()
            // A null location is sent and cached as latitude and longitude 0.0, so the panic still
            // goes out when no fix is available.
            val latitude = location?.latitude ?: 0.0
            val longitude = location?.longitude ?: 0.0
            psaWebService.panicDirect(
                phoneNumber = psaParameters.phone,
                token = token,
                latitude = latitude,
                longitude = longitude
            )
                .enqueue(object : Callback<WebServiceResult> {
                    override fun onResponse(
                        call: Call<WebServiceResult>,
                        response: Response<WebServiceResult>
                    ) {
                        val code = response.code()
                        when {
                            code in 200..299 && response.body() != null -> {
                                Log.d(TAG, "notifyEvent.onResponse body != null")
                                eventResponse.onSuccess(response.body()!!)

                            }
                            else -> {
                                val msgError = String.format("Error code = '%s", code)
                                eventResponse.onFailure(msgError)
                                // Keep the panic so it can be sent later from the cache
                                appExecutors.diskIO().execute {
                                    appDatabase.panicDao().insert(Panic(0,latitude,longitude,timeStamp))
                                }
                            }
                        }
                    }

                    // A transport failure is handled like an error answer: the caller is told and
                    // the panic is queued with its original stamp.
                    override fun onFailure(call: Call<WebServiceResult>, t: Throwable) {
                        eventResponse.onFailure("Error general de comunicaciones")
                        appExecutors.diskIO().execute {
                            appDatabase.panicDao().insert(Panic(0,latitude,longitude,timeStamp))
                        }
                    }
                })
        }
    }

    /**
     * Drops local state after the server rejects this instance. Both queues are emptied, the
     * registration keys are removed and the user is notified on the main thread.
     * cleanPsaParameters queues its own disk task rather than clearing inline. The notification is
     * posted only after both table clears have returned.
     */
    internal fun unauthorizeInstance() {
        Log.e(TAG, "App no autorizada. Tirando todo...")
        appExecutors.diskIO().execute {
            appDatabase.panicDao().clearAll()
            appDatabase.positionDao().clearAll()
            cleanPsaParameters()
            appExecutors.mainThread().execute {
                notifier.notifyUnauthorizedInstance()
            }
        }
    }

    /**
     * Queues the new panic, then sends the whole panic queue and exposes the answer as a Resource.
     * Every loadFromDb call returns the same result LiveData, and saveCallResult also posts a 200
     * body into it.
     */
    fun sendPanic(token: String, location: Location): LiveData<Resource<WebServiceResult>> {
        var cache: List<Panic> = listOf()
        val timeStamp = System.currentTimeMillis() / 1000L
        // saveCallResult sets this to 200 or 401, and loadFromDb copies it into each result it
        // posts. It is 0 before any answer and stays unchanged for other body codes.
        var resultCode = 0
        val result = MediatorLiveData<WebServiceResult>()

        return object :
            NetworkBoundResource<WebServiceResult, WebServiceResult>(appExecutors) {
            override fun saveCallResult(item: WebServiceResult) {
                // Branches on the body code, and only 200 clears the queue. After a body with code
                // 500, for example, the queued panics, including the new one, remain for the next
                // send.
                when (item.code) {
                    200 -> {
                        resultCode = 200
                        Log.d(TAG, "sendPanicCache exitoso")
                        appExecutors.diskIO().execute {
                            Log.e(TAG, "Eliminando cache de panicos")
                            appDatabase.panicDao().clearAll()
                            Log.e(TAG, "Cache de panicos limpiado")
                        }
                        result.postValue(item)
                    }
                    401 -> {
                        resultCode = 401
                        unauthorizeInstance()
                    }
                    else -> {
                        Log.e(TAG, "sendPanicCache codigo de error ${item.code} inesperado ")
                    }
                }
            }

            // Nothing is inserted here because loadFromDb already stored the panic before the
            // request.
            override fun onFetchFailed() {
                Log.e(TAG, "Error de comunicaciones. El panico queda en cache")
            }

            override fun loadFromDb(): LiveData<WebServiceResult> {
                // The new panic is cached first, then the whole cache is sent
                appExecutors.diskIO().execute {
                    // Only the first load caches the panic: the load that follows the answer
                    // must not store it again after the cache was cleared.
                    if (cache.isEmpty()) {
                        val panic = Panic(0, location.latitude, location.longitude, timeStamp)
                        Log.e(TAG, "loadFromDb: Insertando panico en cache")
                        appDatabase.panicDao().insert(panic)
                    }
                    // Every queued panic, old and new, is read into cache for createCall. For
                    // example, two panics left from earlier failures plus this one give a list of
                    // three.
                    cache = appDatabase.panicDao().getAll()
                    val webServiceResult = WebServiceResult()
                    webServiceResult.code = resultCode
                    result.postValue(webServiceResult)
                }
                return result
            }

            // Sends the list held in cache, which loadFromDb fills, with the phone number read
            // from the stored settings.
            override fun createCall(): LiveData<ApiResponse<WebServiceResult>> {
                val psaParameters = getPsaParameters()
                Log.e(TAG, "createCall: Enviando paanico")
                return psaWebService.panicCache(
                    phoneNumber = psaParameters.phone,
                    token = token,
                    panics = cache
                )

            }

            override fun shouldFetch(data: WebServiceResult): Boolean {
                return true
            }
        }.asLiveData()
    }

    /**
     * Reports a named event to the server and forwards only success or failure to the callback.
     * Nothing is stored or queued, so a failed event is not sent again by this method.
     */
    fun notifyEvent(token: String,
                    event: String,
                    eventResponse: EventResponse<WebServiceResult>
    ) {

        appExecutors.network().execute {
            val psaParameters = getPsaParameters()
            psaWebService.notifyEvent(
                phoneNumber = psaParameters.phone,
                token = token,
                operation = event
            )
                .enqueue(object : Callback<WebServiceResult> {
                    override fun onResponse(call: Call<WebServiceResult>, response: Response<WebServiceResult>) {
                        val code = response.code()
                        when {
                            // Only a 2xx status with a body counts as success. The body code is
                            // not inspected here and is passed on to onSuccess as it came.
                            code in 200..299 && response.body() != null -> {
                                Log.d(TAG, "notifyEvent.onResponse body != null")
                                eventResponse.onSuccess(response.body()!!)

                            }
                            else -> {
                                val msgError = String.format("Error code = '%s", code)
                                eventResponse.onFailure(msgError)

                            }
                        }
                    }

                    override fun onFailure(call: Call<WebServiceResult>, t: Throwable) {
                        eventResponse.onFailure("Error general de comunicaciones")
                    }
                })
        }
    }

    /**
     * Tells the server this installation is leaving and clears local state. saveCallResult clears
     * the settings and both queues without looking at the body code, so a body carrying an error
     * code still empties them.
     */
    fun unregister(token: String): LiveData<Resource<WebServiceResult>> {
        return object :
            NetworkBoundResource<WebServiceResult, WebServiceResult>(appExecutors) {
            override fun saveCallResult(item: WebServiceResult) {
                cleanPsaParameters()
                appExecutors.diskIO().execute {
                    Log.e(TAG, "unregister: Insertando limpiando caches")
                    appDatabase.panicDao().clearAll()
                    appDatabase.positionDao().clearAll()
                }
            }

            /**
             * Posts an empty result from the disk executor without reading anything stored.
             */
            override fun loadFromDb():LiveData<WebServiceResult> {
                val result = MutableLiveData<WebServiceResult>()
                appExecutors.diskIO().execute {
                    result.postValue(WebServiceResult())
                }
                return result
            }


            override fun createCall(): LiveData<ApiResponse<WebServiceResult>> {
                val psaParameters = getPsaParameters()
                return psaWebService.notifyEventLiveData(
                    phoneNumber = psaParameters.phone,
                    token = token,
                    operation = Constants.UNREGISTER_EVENT
                )
            }

            override fun shouldFetch(data: WebServiceResult): Boolean {
                return true
            }
        }.asLiveData()
    }

    /**
     * Fetches the device whitelist. Unlike the other calls, it sends no phone number or token and
     * stores nothing; the body goes straight to the callback.
     */
    fun getDeviceWhitelist(eventResponse: EventResponse<Whitelist>) {
        appExecutors.network().execute {
            psaWebService.getDeviceWhitelist()
                .enqueue(object : Callback<Whitelist> {
                    override fun onResponse(call: Call<Whitelist>, response: Response<Whitelist>) {
                        val code = response.code()
                        when {
                            code in 200..299 && response.body() != null -> {
                                Log.d(TAG, "notifyEvent.onResponse body != null")
                                eventResponse.onSuccess(response.body()!!)

                            }
                            else -> {
                                val msgError = String.format("Error code = '%s", code)
                                eventResponse.onFailure(msgError)

                            }
                        }
                    }

                    override fun onFailure(call: Call<Whitelist>, t: Throwable) {
                        eventResponse.onFailure("Error general de comunicaciones")
                    }
                })
        }
    }

    /**
     * Asks the server to change the armed state and keeps the returned state in preferences. The
     * HTTP status is checked first, then the body code. HTTP 200 with body code 402 stores the
     * state and reports success, and HTTP 200 with body code 401 wipes local state and reports
     * failure. HTTP 500 reports "Comm Error" and stores nothing.
     */
    fun changeArmedStateDirect(
        token: String,
        arm: String,
        armCode: String,
        eventResponse: EventResponse<WebServiceResult>
    ){
        appExecutors.network().execute {
            val psaParameters = getPsaParameters()
            psaWebService.changeArmedState(
                phoneNumber = psaParameters.phone,
                token = token,
                stateArm = arm,
                armCode = armCode
            )
                .enqueue(object : Callback<WebServiceResult> {
                    override fun onResponse(call: Call<WebServiceResult>, response: Response<WebServiceResult>) {
                        val code = response.code()
                        when {
                            code in 200..299 && response.body() != null -> {
                                val webServiceResult = response.body()!!
                                when (webServiceResult.code) {
                                    // Both 200 and 402 store the returned arm, banner and panic
                                    // state and count as success. Any other body code is answered
                                    // as it came, without storing it.
                                    200, 402 -> {
                                        // commit writes synchronously on the disk thread, and
                                        // onSuccess is posted to the main thread only after it
                                        // returns. A caller reading getPsaParameters in the
                                        // callback therefore sees the new arm, banner and panic
                                        // values.
                                        appExecutors.diskIO().execute {
                                            sharedPreferences.edit()
                                                .putString("assembly_disarm", webServiceResult.arm)
                                                .putString("HAS_BANNER", webServiceResult.ban)
                                                .putString("panic", webServiceResult.panic)
                                                .commit()
                                            appExecutors.mainThread().execute(){
                                                eventResponse.onSuccess(webServiceResult)
                                            }
                                        }
                                    }
                                    // unauthorizeInstance only queues its clearing work, so this
                                    // failure can reach the caller before local state is gone.
                                    401 -> {
                                        unauthorizeInstance()
                                        eventResponse.onFailure("Unauthorized")
                                    }
                                    else -> eventResponse.onSuccess(webServiceResult)
                                }
                            }
                            else -> {
                                Log.e(TAG, "response.code() not in 200..299")
                                eventResponse.onFailure("Comm Error")
                            }
                        }
                    }

                    override fun onFailure(call: Call<WebServiceResult>, t: Throwable) {
                        Log.e(TAG, "changeArmedStateDirect onFailure")
                        // Passes on the throwable's own message when there is one, falling back to
                        // a fixed text only when it is null.
                        eventResponse.onFailure(t.message ?: "Error general")
                    }
                })
        }
    }

    /**
     * Callback form of the position upload. It reads the queued positions on the disk executor,
     * then sends them with the current location from the network executor. The stamp is taken on
     * the calling thread before both hops, and a null location becomes 0.0, 0.0.
     */
    fun updatePositionWithCacheNoLiveData(token: String, location: Location?, eventResponse: EventResponse<WebServiceResult>) {

        val timeStamp = System.currentTimeMillis() / 1000L

        appExecutors.diskIO().execute {
            val latitude = location?.latitude ?: 0.0
            val longitude = location?.longitude ?: 0.0
            // The queue is read once, before the send, and that list is what goes into the
            // payload.
            val cache = appDatabase.positionDao().getAll()
            Log.d(TAG, "updatePositionWithCacheNoLiveData: comenzando")

            appExecutors.network().execute {

                val psaParameters = getPsaParameters()

                val position = Position(0, latitude, longitude, timeStamp)
                val positionPayload = PositionPayload(position, cache)

                psaWebService.updatePositionWithCacheNoLiveData(
                    phoneNumber = psaParameters.phone,
                    token = token,
                    positionPayload = positionPayload
                )
                    .enqueue(object : Callback<WebServiceResult> {
                        override fun onResponse(
                            call: Call<WebServiceResult>,
                            response: Response<WebServiceResult>
                        ) {
                            val code = response.code()
                            when {
                                code in 200..299 && response.body() != null -> {
                                    Log.d(TAG, "notifyEvent.onResponse body != null")
                                    appExecutors.diskIO().execute {
                                        // Removes every queued position from the table, not only
                                        // the ones listed in cache.
                                        appDatabase.positionDao().clearAll()
                                    }
                                    eventResponse.onSuccess(response.body()!!)

                                }
                                // A 401 status wipes local state without calling the callback, so
                                // neither onSuccess nor onFailure reaches the caller on this path.
                                code == 401 -> {
                                    unauthorizeInstance()
                                }
                                else -> {
                                    Log.e(TAG, "updatePositionWithCacheNoLiveData error: $code")
                                    val msgError = "Error code = '$code'"
                                    eventResponse.onFailure(msgError)

                                    // Only the current position is queued. The earlier ones were
                                    // never removed, so with three queued positions a 500 answer
                                    // leaves four in the table.
                                    appExecutors.diskIO().execute {
                                        appDatabase.positionDao().insert(Position(0,latitude,longitude,timeStamp))
                                    }

                                }
                            }
                        }

                        // Handled like an error answer: the caller gets a failure and the current
                        // position is queued with its original stamp.
                        override fun onFailure(call: Call<WebServiceResult>, t: Throwable) {
                            eventResponse.onFailure("Error general de comunicaciones")
                            appExecutors.diskIO().execute {
                                appDatabase.positionDao().insert(Position(0,latitude,longitude,timeStamp))
                            }
                        }
                    })
            }
        }

    }

    /**
     * Sends a heartbeat request with the stored phone number and the token. A 2xx answer with a
     * body goes to onSuccess, a 401 status wipes local state without calling the callback, and
     * anything else reports the status through onFailure.
     */
    fun heartbeatNoLiveData(token: String, eventResponse: EventResponse<WebServiceResult>) {
        Log.d(TAG, "heartbeatNoLiveData: comenzando")
        appExecutors.network().execute {
            val psaParameters = getPsaParameters()
            psaWebService.heartbeatNoLiveData(
                phoneNumber = psaParameters.phone,
                token = token
            )
                .enqueue(object : Callback<WebServiceResult> {
                    override fun onResponse(call: Call<WebServiceResult>, response: Response<WebServiceResult>) {
                        val code = response.code()
                        when {
                            code in 200..299 && response.body() != null -> {
                                Log.d(TAG, "notifyEvent.onResponse body != null")
                                eventResponse.onSuccess(response.body()!!)

                            }
                            code == 401 -> {
                                unauthorizeInstance()
                            }
                            else -> {
                                Log.e(TAG, "heartbeatNoLiveData error: $code")
                                val msgError = "Error code = '$code'"
                                eventResponse.onFailure(msgError)
                            }
                        }
                    }

                    override fun onFailure(call: Call<WebServiceResult>, t: Throwable) {
                        eventResponse.onFailure("Error general de comunicaciones")
                    }
                })
        }
    }

}
