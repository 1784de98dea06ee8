/*
 * Stand-in for the PSA web service (the server behind ws/PsaWebService.kt), which can't be had
 * here: real HTTP on this machine, state in memory seeded from psa-seed.json. Every answer is
 * HTTP 200 with the result in the body's "code": 200 done; 401 unknown phone, a token that is not
 * the registered one, or a wrong registration code; 404 a phone that register doesn't know; 402 a
 * wrong panel arm code (the panel state is answered unchanged). A malformed request gets HTTP 400.
 * Run by itself: main(port), or start() in-process on a free port.
 */
package psastub

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.InputStreamReader
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList

class PsaStubServer(port: Int = 0) {

    // The defaults give Gson a no-argument constructor, so the fields below are set up too
    class Account(
        val phone: String = "", val code: String = "", val armCode: String = "",
        var arm: String = "0", var banner: String = "0", var panic: String = "0", var terms: String = "0",
        val textEs: String = "", val textEn: String = "", val room: String = ""
    ) {
        var token: String? = null
        val panics = CopyOnWriteArrayList<JsonObject>()
        val positions = CopyOnWriteArrayList<JsonObject>()
        val events = CopyOnWriteArrayList<String>()
        var heartbeats = 0
    }

    private class Seed(val accounts: List<Account>, val whitelist: List<JsonObject>)

    private val gson = Gson()
    private val seed: Seed = PsaStubServer::class.java.getResourceAsStream("/psa-seed.json")!!.use {
        gson.fromJson(InputStreamReader(it, Charsets.UTF_8), Seed::class.java)
    }
    val accounts: Map<String, Account> = seed.accounts.associateBy { it.phone }
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    /** The base URL the app is pointed at. */
    val url: String get() = "http://127.0.0.1:${server.address.port}$BASE_PATH"

    fun start(): PsaStubServer {
        server.createContext(BASE_PATH) { exchange ->
            val answer = try {
                200 to handle(exchange)
            } catch (e: IllegalArgumentException) {
                400 to mapOf("code" to 400, "message" to e.message)
            }
            val bytes = gson.toJson(answer.second).toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(answer.first, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange): Map<String, Any?> {
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { it.contains("=") }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        fun param(name: String) = requireNotNull(query[name]) { "missing $name" }
        val endpoint = exchange.requestURI.path.removePrefix(BASE_PATH)
        if (endpoint == "getDeviceWhitelist") return mapOf("code" to 200, "devices" to seed.whitelist)
        if (endpoint == "register") return register(param("phone"), param("token"), param("code"))

        val account = accounts[param("phone")]
        if (account?.token == null || account.token != param("token")) return mapOf("code" to 401)
        synchronized(account) {
            when (endpoint) {
                "heartbeat" -> account.heartbeats++
                "panic" -> {
                    account.panics.add(panic(param("lat").toDouble(), param("lng").toDouble()))
                    account.panic = "1"
                }
                "panicCache" -> {
                    JsonParser.parseReader(InputStreamReader(exchange.requestBody)).asJsonArray
                        .forEach { account.panics.add(it.asJsonObject) }
                    account.panic = "1"
                }
                "updatePositionWithCache" -> {
                    val payload = JsonParser.parseReader(InputStreamReader(exchange.requestBody)).asJsonObject
                    payload.getAsJsonArray("cache").forEach { account.positions.add(it.asJsonObject) }
                    account.positions.add(payload.getAsJsonObject("position"))
                }
                "notifyEvent" -> {
                    account.events.add(param("event"))
                    if (param("event") == UNREGISTER_EVENT) account.token = null
                    return mapOf("code" to 200)
                }
                "changeArmedState" -> {
                    if (param("arm_code") != account.armCode) return state(account, 402)
                    account.arm = param("arm")
                }
                else -> throw IllegalArgumentException("unknown endpoint $endpoint")
            }
            return state(account, 200)
        }
    }

    private fun register(phone: String, token: String, code: String): Map<String, Any?> {
        val account = accounts[phone] ?: return parameters(null, 404, null)
        if (account.code != code) return parameters(account, 401, null)
        synchronized(account) {
            val status = if (account.token == null) "REGISTERED" else "INSTALLED"
            account.token = token
            return parameters(account, 200, status)
        }
    }

    private fun parameters(account: Account?, code: Int, status: String?) = mapOf(
        "code" to code, "message" to "", "phone" to (account?.phone ?: ""), "status" to status,
        "hasBanner" to (account?.banner ?: "0"), "assemblyDisarm" to (account?.arm ?: "0"),
        "panic" to (account?.panic ?: "0"), "requiresTermsAcceptance" to (account?.terms ?: "0"),
        "textEs" to account?.textEs, "textEn" to account?.textEn
    )

    private fun state(account: Account, code: Int) = mapOf(
        "code" to code, "arm" to account.arm, "ban" to account.banner, "panic" to account.panic,
        "room" to account.room
    )

    private fun panic(lat: Double, lng: Double) = JsonObject().apply {
        addProperty("lat", lat)
        addProperty("lng", lng)
        addProperty("generated", System.currentTimeMillis() / 1000L)
    }

    companion object {
        const val BASE_PATH = "/ws/psa/2.0/"
        const val UNREGISTER_EVENT = "2000"
    }
}

fun main(args: Array<String>) {
    val server = PsaStubServer(args.firstOrNull()?.toInt() ?: 8080).start()
    println("PSA stand-in server at ${server.url}")
}
