/*
 * Runs MainActivity against a local SensorServer that serves the factor list and records each
 * upload. It checks that fetched factors are cached and applied to the screen and the CSV log, and
 * that a reading is uploaded as sensor-id/value pairs. It also checks that a failed upload still
 * leaves the reading shown and logged, and that a reading stuck on a slow upload keeps its own
 * values when the next cycle starts.
 */
package com.selmeto.seveninchambient

import android.content.Context
import com.selmeto.seveninchambient.utils.Helper
import example.sensors.SensorServer
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.FutureTask
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import tp.xmaihh.serialport.SerialHelper

@RunWith(RobolectricTestRunner::class)
class SensorServerTest {

    /**
     * The same factors as the offline cached-factor test: 1.1 on PM2.5, 1.5 on CO, 1.0 on
     * temperature and humidity, and PM10's 2.0 switched off.
     */
    private val factors = JSONArray("""[
        {"sensorid": 3, "isformulapply": 1, "divisionValue": 1.1},
        {"sensorid": 4, "isformulapply": 0, "divisionValue": 2.0},
        {"sensorid": 33, "isformulapply": 1, "divisionValue": 1.5},
        {"sensorid": 11, "isformulapply": 1, "divisionValue": 1.0},
        {"sensorid": 12, "isformulapply": 1, "divisionValue": 1.0}]""")
    /**
     * Only tests that start a server set this; stop shuts the server down when one exists.
     */
    private var server: SensorServer? = null
    private val controller = Robolectric.buildActivity(MainActivity::class.java)

    @After
    fun stop() {
        controller.pause()
        server?.stop()
        SerialHelper.device = null
        Thread.setDefaultUncaughtExceptionHandler(null)
    }

    /**
     * Returns once the server has received an upload and the PM2.5 tile shows a value. hum = 8530
     * drives humidity to its cap of 100.
     */
    private fun uploadedCycle(): MainActivity {
        server = SensorServer(factors).start()
        answerWith(reply(hum = 8530))
        val activity = controller.setup().get()
        awaitMain { server!!.received.isNotEmpty() && activity.text(R.id.txt_pm25_value_portrait).isNotEmpty() }
        return activity
    }

    /**
     * Each entry in data is a two-element array, [sensorId, value].
     */
    private fun pairs(document: JSONObject): List<Pair<Int, Double>> {
        val data = document.getJSONArray("data")
        return (0 until data.length()).map { data.getJSONArray(it).let { pair -> pair.getInt(0) to pair.getDouble(1) } }
    }

    @Test
    fun onlineFactorsAreFetchedCachedAndApplied() {
        val activity = uploadedCycle()
        val app = RuntimeEnvironment.getApplication()
        val cached = app.getSharedPreferences(app.packageName, Context.MODE_PRIVATE).getString("cached_factors", "")
        // The fetched array is saved under cached_factors, wrapped as {"data": ...}, the same
        // shape the offline test seeds.
        assertEquals(factors.toString(), JSONObject(cached!!).getJSONArray("data").toString())

        // Online results match the offline ones for the same factors: 37 × 1.1 shows as 40, and
        // CO's 120 × 1.5 shows as 180.
        assertEquals("40", activity.text(R.id.txt_pm25_value_portrait))
        assertEquals("120", activity.text(R.id.txt_pm10_value_portrait))
        assertEquals(listOf("CO", "180"), activity.rows(R.id.recycler_gases)[0].take(2))
        assertEquals(listOf("Temp", "21.4"), activity.rows(R.id.recycler_weather)[0].take(2))
        assertEquals(listOf("Humi", "100"), activity.rows(R.id.recycler_weather)[1].take(2))
        assertEquals(listOf("40.7", "120", "180"), activity.csv()[1].slice(1..3))
    }

    @Test
    fun readingsAreUploadedAsSensorIdValuePairs() {
        val activity = uploadedCycle()
        val document = server!!.received.single()
        // serialNo is the MAC as Helper reads it; opt returns null rather than throwing, which
        // matches a null macAddr.
        assertEquals(Helper.macAddr, document.opt("serialNo"))
        assertEquals(49, document.getInt("hwId"))
        // The pairs follow the CSV column order with factored values, for example 3 → 40.7, 33 →
        // 180.0 and 12 → 100.0. Rainfall (46) is measured from a zero baseline, 120.0.
        assertEquals(listOf(3 to 40.7, 4 to 120.0, 33 to 180.0, 35 to 40.0, 37 to 30.0, 39 to 20.0, 43 to 10.0,
            41 to 100.0, 11 to 21.4, 12 to 100.0, 62 to 1001.2, 13 to 45.5, 28 to 3.2, 29 to 180.0, 46 to 120.0,
            14 to 350.0, 45 to 600.0), pairs(document))

        // Called again without a new reading, it sends a document equal to the first.
        activity.sendSensorData()
        assertEquals(2, server!!.received.size)
        assertEquals(document.toString(), server!!.received[1].toString())
    }

    @Test
    fun anUnreachableServerIsLoggedAndTheReadingIsStillShownAndLogged() {
        answerWith(reply())
        val activity = controller.setup().get()
        // With no server reachable, the upload failure is logged under the MainActivity tag with
        // the "Exception -> " prefix.
        awaitMain { ShadowLog.getLogsForTag("MainActivity").any { it.msg.startsWith("Exception -> ") } }
        awaitMain { activity.text(R.id.txt_pm25_value_portrait).isNotEmpty() }
        // The failure neither finishes the activity nor sends another command.
        assertFalse(activity.isFinishing)
        assertEquals(1, written.size)
        assertEquals("37", activity.text(R.id.txt_pm25_value_portrait))
        assertEquals(listOf("CO", "120"), activity.rows(R.id.recycler_gases)[0].take(2))
        // Without factors, the raw values go to the log.
        assertEquals(listOf("37", "120", "120"), activity.csv()[1].slice(1..3))
    }

    @Test
    fun aReadingStillWaitingForTheServerKeepsItsOwnValuesWhenTheNextOneStarts() {
        // A loopback listener on port 443 accepts the first upload's connection but never replies,
        // so that upload hangs.
        val activity = ServerSocket(443, 50, InetAddress.getLoopbackAddress()).use { stalled ->
            val firstRequest = FutureTask { stalled.accept() }.also { Thread(it).start() }
            answerWith(reply(pm25 = 37), reply(pm25 = 50))
            val activity = controller.setup().get()
            // The first reading's upload has connected and is waiting.
            awaitMain { firstRequest.isDone }
            // Starts the second cycle while the first is still waiting; its reply carries a PM2.5
            // of 50.
            controller.pause().resume()
            awaitMain { written.size == 2 }
            // Closing the connection lets the first upload fail and its reading finish.
            firstRequest.get().close()
            activity
        }
        val log = File(activity.getExternalFilesDir(null), "SensorLog.csv")
        awaitMain { log.exists() && activity.csv().size >= 2 }
        // Row 1 still holds the first reading's 37, not the 50 that arrived in the meantime.
        assertEquals(listOf("37", "120", "120"), activity.csv()[1].slice(1..3))
    }
}
