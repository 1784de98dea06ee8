package com.dalrato.newgenpsa

import android.Manifest
import android.app.job.JobParameters
import android.content.Context
import android.content.SharedPreferences
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import androidx.work.impl.WorkManagerImpl
import com.dalrato.newgenpsa.repo.PsaRepository
import com.dalrato.newgenpsa.service.PanicCacheJobService
import com.google.firebase.messaging.FirebaseMessaging
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import psastub.PsaStubServer
import java.net.InetSocketAddress

/**
 * Each test gets the real NewgenPsaApp and its graph, pointed at a fresh PSA stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
abstract class PsaTestBase {
    lateinit var server: PsaStubServer
    private var answeringServer: HttpServer? = null
    val app: NewgenPsaApp get() = RuntimeEnvironment.getApplication() as NewgenPsaApp
    val preferences: SharedPreferences get() = app.getSharedPreferences("CAMPI", Context.MODE_PRIVATE)
    val token: String get() = FirebaseMessaging.getInstance().token.result

    @Before
    fun startServer() {
        server = PsaStubServer().start()
        System.setProperty("psa.ws.url", server.url)
    }

    /** Each test's app initialises WorkManager anew, as a new process would: drop the last one. */
    @After
    fun stopServer() {
        server.stop()
        answeringServer?.stop(0)
        WorkManagerImpl.setDelegate(null)
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
    }

    /** Points the app, before its first call, at a server that answers every call with this body. */
    fun answering(body: String) {
        answeringServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                val bytes = body.toByteArray()
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            start()
            System.setProperty("psa.ws.url", "http://127.0.0.1:${address.port}/")
        }
    }

    /** The app's one repository, reached through a service the graph injects. */
    fun repository(): PsaRepository = Robolectric.buildService(PanicCacheJobService::class.java).create().get().psaRepository

    /** Stores the phone as a registered one and tells the server this device's token. */
    fun registered(phone: String = PHONE, terms: String = "0") {
        preferences.edit().putString("PHONE_NUMBER", phone).putString("REQUIRES_TERMS_ACCEPTANCE", terms)
            .putString("HAS_BANNER", server.accounts.getValue(phone).banner)
            .putString("assembly_disarm", server.accounts.getValue(phone).arm).commit()
        server.accounts.getValue(phone).token = token
    }

    fun grantLocation(lat: Double? = LAT, lng: Double = LNG) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val location = lat?.let { Location(LocationManager.GPS_PROVIDER).apply { latitude = it; longitude = lng; time = System.currentTimeMillis() } }
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
    }

    /** Runs the main looper until the condition holds, while the app's threads do their work. */
    fun waitUntil(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun jobParameters(jobId: Int): JobParameters {
        val constructor = JobParameters::class.java.declaredConstructors.maxByOrNull { it.parameterCount }!!
        val args = constructor.parameterTypes.map {
            when (it) {
                Int::class.javaPrimitiveType -> if (it == constructor.parameterTypes.first { p -> p == Int::class.javaPrimitiveType }) jobId else 0
                Boolean::class.javaPrimitiveType -> false
                Long::class.javaPrimitiveType -> 0L
                else -> null
            }
        }
        return constructor.newInstance(*args.toTypedArray()) as JobParameters
    }

    companion object {
        const val PHONE = "5512345678"
        const val LAT = 19.4326
        const val LNG = -99.1332
    }
}
