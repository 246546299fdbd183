// Replacement for the maker's sensor server at https://sensors.example, which can't be had here:
// HTTPS on this machine that serves the calibration factors it was started with and keeps every
// readings document it is sent. Its key comes from the build (keytool, target/keys).
package example.sensors

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Listens for HTTPS on the loopback address only: a GET of the formula-status route answers with
 * the factors under "data", a POST of the sensor-data route decodes the URL-encoded form and keeps
 * its jsonData object, and any other route gets 404; nothing is served until start().
 */
class SensorServer(
    private val factors: JSONArray,
    keystore: File = File(System.getProperty("sensors.keystore")),
    password: String = "changeit",
    port: Int = 443,
) {
    /** The jsonData documents received, in order. */
    val received = CopyOnWriteArrayList<JSONObject>()

    private val server = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    init {
        val store = KeyStore.getInstance("PKCS12")
        keystore.inputStream().use { store.load(it, password.toCharArray()) }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keys.init(store, password.toCharArray())
        server.httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) })
        server.createContext("/") { handle(it) }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val route = exchange.requestMethod + " " + exchange.requestURI.path
        val (status, body) = when (route) {
            "GET /api/v1/AmbiantProFormulaApplyStatus" -> 200 to JSONObject().put("data", factors).toString()
            "POST /api/v1/SendSensordata" -> {
                val form = exchange.requestBody.bufferedReader().readText().split("&").associate {
                    val (key, value) = (it.split("=", limit = 2) + "").take(2).map { part -> URLDecoder.decode(part, "UTF-8") }
                    key to value
                }
                received.add(JSONObject(form["jsonData"] ?: ""))
                200 to """{"status": "received"}"""
            }
            else -> 404 to """{"status": "not found"}"""
        }
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
