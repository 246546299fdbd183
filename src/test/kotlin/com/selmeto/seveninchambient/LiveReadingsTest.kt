/*
 * Drives MainActivity through full polling cycles against a scripted serial device and checks
 * where each reply ends up: the PM2.5 and PM10 tiles, the gas and weather lists, and the CSV log.
 * answerWith queues the replies, and the activity sends one command per cycle. A pause followed by
 * a resume starts the next cycle at once, so tests step through the replies in order. Offline
 * corrections, cached factors, the daily rainfall baseline and short replies are each traced
 * through the screen and the log.
 */
package com.selmeto.seveninchambient

import android.content.Context
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import java.util.Timer
import java.util.TimerTask
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import tp.xmaihh.serialport.SerialHelper

@RunWith(RobolectricTestRunner::class)
class LiveReadingsTest {

    /**
     * Every activity started here is kept so stop can pause each one, leaving no polling running
     * after the test.
     */
    private val started = ArrayList<ActivityController<MainActivity>>()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is the same preferences file PreferenceManager reads, so tests can seed or inspect
     * saved values directly.
     */
    private val prefs = app.getSharedPreferences(app.packageName, Context.MODE_PRIVATE)

    @After
    fun stop() {
        started.forEach { it.pause() }
        // The scripted serial device is static, so it is cleared for the next test.
        SerialHelper.device = null
        Thread.setDefaultUncaughtExceptionHandler(null)
    }

    private fun start(): MainActivity {
        // goOffline runs before the activity starts, so these cycles never reach the server.
        goOffline()
        return Robolectric.buildActivity(MainActivity::class.java).also { started += it }.setup().get()
    }

    /** Pauses and resumes the activity, which sends the next command at once, and waits for its CSV row. */
    private fun nextCycle(activity: MainActivity) {
        // Counts the rows already in the log before the resume, so the wait below ends only on a
        // new row.
        val rows = activity.csv().size
        started.last().pause().resume()
        awaitMain { activity.csv().size > rows }
    }

    /**
     * The PM2.5 value text stays empty until the first reply has been parsed and shown.
     */
    private fun firstCycle(): MainActivity = start().also { activity ->
        awaitMain { activity.text(R.id.txt_pm25_value_portrait).isNotEmpty() }
    }

    /**
     * Column 1 of the Rainfall row holds its displayed value.
     */
    private fun rainfall(activity: MainActivity) =
        activity.rows(R.id.recycler_weather).first { it[0] == "Rainfall" }[1]

    @Test
    fun readingsReachTheScreenAndPausingStopsThePolling() {
        answerWith(reply())
        val activity = firstCycle()

        // The command sent on the first cycle, byte for byte.
        assertArrayEquals(byteArrayOf(0x06, 0x03, 0, 0, 0, 0x13, 0x05, 0xb0.toByte()), written[0])
        assertEquals("PM2.5", activity.text(R.id.txt_pm25_portrait))
        assertEquals("37", activity.text(R.id.txt_pm25_value_portrait))
        assertEquals("120", activity.text(R.id.txt_pm10_value_portrait))
        // 37 lies in the PM2.5 moderate band, which starts at 31.
        assertEquals(ContextCompat.getColor(app, R.color.aqi_moderate),
            activity.findViewById<TextView>(R.id.txt_pm25_value_portrait).currentTextColor)
        // PM10 at 120 is at or above 101, so even the unit text takes the poor colour.
        assertEquals(ContextCompat.getColor(app, R.color.aqi_poor),
            activity.findViewById<TextView>(R.id.txt_pm10_unit_portrait).currentTextColor)

        // Gases appear in the reply's order under their short names; with no factors, the values
        // are raw.
        assertEquals(listOf("CO" to "120", "SO2" to "40", "NO2" to "30", "O3" to "20", "H2S" to "10", "NH3" to "100"),
            activity.rows(R.id.recycler_gases).map { it[0] to it[1] })
        val weather = activity.rows(R.id.recycler_weather)
        // offline and without cached factors, temperature gets -5 and humidity +20
        assertEquals(listOf("Temp", "21.4", "\u2103"), weather[0])
        // Tracing the offsets back, 21.4 is a raw 26.4 less 5 and 92.5 is a raw 72.5 plus 20.
        assertEquals(listOf("Humi", "92.5", "%"), weather[1])
        // 21.4 is at or above 21.0, so the temperature value is shown in the pleasant colour.
        assertEquals(ContextCompat.getColor(app, R.color.temp_pleasant),
            activity.findViewById<RecyclerView>(R.id.recycler_weather).getChildAt(0)
                .findViewById<TextView>(R.id.txt_gas_value).currentTextColor)
        assertEquals(9, weather.size)

        started.last().pause()
        val field = MainActivity::class.java.getDeclaredField("serialHelper").apply { isAccessible = true }
        // Pausing closes the serial port.
        assertFalse((field.get(activity) as SerialHelper).isOpen)
        val timer = MainActivity::class.java.getDeclaredField("timer").apply { isAccessible = true }.get(activity) as Timer
        try {
            // Timer.schedule throws IllegalStateException once the timer is cancelled, so reaching
            // the next line means polling was not stopped.
            timer.schedule(object : TimerTask() { override fun run() {} }, 0)
            throw AssertionError("the polling timer still runs")
        } catch (expected: IllegalStateException) {
        }
        // Exactly one command was sent over the whole test.
        assertEquals(1, written.size)
    }

    @Test
    @Config(qualifiers = "+xhdpi")
    fun rowLabelsTakeTheirScaledSizeOnDenseScreens() {
        answerWith(reply())
        val activity = firstCycle()
        fun label(list: Int) = activity.findViewById<RecyclerView>(list).getChildAt(0).findViewById<TextView>(R.id.txt_gas)
        assertEquals(activity.resources.getDimension(com.intuit.ssp.R.dimen._10ssp), label(R.id.recycler_gases).textSize, 0.01f)
        assertEquals(activity.resources.getDimension(com.intuit.ssp.R.dimen._9ssp), label(R.id.recycler_weather).textSize, 0.01f)
    }

    @Test
    fun cachedFactorsApplyOffline() {
        // Factors apply only where isformulapply is 1, and they multiply the raw value. PM2.5 (id
        // 3) becomes 37 × 1.1 = 40.7 and CO (id 33) becomes 120 × 1.5 = 180, while PM10 (id 4)
        // stays 120 despite its 2.0. Ids 11 and 12 carry 1.0.
        prefs.edit().putString("cached_factors", """{"data": [
            {"sensorid": 3, "isformulapply": 1, "divisionValue": 1.1},
            {"sensorid": 4, "isformulapply": 0, "divisionValue": 2.0},
            {"sensorid": 33, "isformulapply": 1, "divisionValue": 1.5},
            {"sensorid": 11, "isformulapply": 1, "divisionValue": 1.0},
            {"sensorid": 12, "isformulapply": 1, "divisionValue": 1.0}]}""").commit()
        // hum = 8530 pushes humidity high enough that the adjusted result tops out at 100.
        answerWith(reply(hum = 8530))
        val activity = firstCycle()

        // The tile shows 40 where the log keeps 40.7.
        assertEquals("40", activity.text(R.id.txt_pm25_value_portrait))
        assertEquals("120", activity.text(R.id.txt_pm10_value_portrait))
        assertEquals(listOf("40.7", "120", "180"), activity.csv()[1].slice(1..3))
        // A factor of 1.0 leaves temperature at its offset value, 21.4.
        assertEquals(listOf("Temp", "21.4"), activity.rows(R.id.recycler_weather)[0].take(2))
        assertEquals(listOf("Humi", "100"), activity.rows(R.id.recycler_weather)[1].take(2))
    }

    @Test
    fun rainfallCountsFromTheDaysBaseline() {
        // No baseline is saved yet, so the first reading of 120 shows whole and becomes the day's
        // baseline. The second reading, 135, then shows 135 − 120 = 15.0.
        answerWith(reply(rain = 120), reply(rain = 135))
        val activity = firstCycle()
        assertEquals("120.0", rainfall(activity))
        nextCycle(activity)
        assertEquals("15.0", rainfall(activity))
    }

    @Test
    fun aNewDayMovesAndSavesTheBaseline() {
        val twoDaysAgo = System.currentTimeMillis() - 2 * 24 * 3600 * 1000L
        // A baseline of 100, saved two days ago.
        prefs.edit().putLong("previous_rainfall_check_date", twoDaysAgo).putLong("previous_rainfall_value", 100).commit()
        answerWith(reply(rain = 140), reply(rain = 150))
        // The stale baseline is still used for this reading, giving 140 − 100 = 40.0. Only then is
        // it replaced by 140, stamped with the current time.
        assertEquals("40.0", rainfall(firstCycle()))
        assertEquals(140, prefs.getLong("previous_rainfall_value", 0))
        assertTrue(prefs.getLong("previous_rainfall_check_date", 0) > twoDaysAgo + 24 * 3600 * 1000L)

        started.last().pause()
        // A new activity reads 150 against the saved 140, giving 10.0.
        assertEquals("10.0", rainfall(firstCycle()))
    }

    @Test
    fun csvLogGetsAHeaderOnceAndARowPerReading() {
        answerWith(reply())
        val activity = firstCycle()
        val created = activity.csv()
        // The header names each column with its unit.
        assertEquals(listOf("Time", "PM2.5 (ug/m3)", "PM10 (ug/m3)", "Carbon Monoxide (ppb)", "Sulfur Dioxide (ppb)",
            "Nitrogen Dioxide (ppb)", "Ozone (ppb)", "Hydrogen Sulfide (ppb)", "Ammonia (ppb)",
            "Temperature (degree celcius)", "Humidity (%)", "Air Pressure (Kpa)", "Noise (dB)", "Wind Speed (m/s)",
            "Wind Direction (degrees)", "Rainfall (mm)", "Lighting (Lux)", "Solar Radiation (w/m2)"), created[0].toList())
        // After the timestamp, row 1 holds the raw reading with the offline temperature and
        // humidity corrections applied and the rainfall measured from a zero baseline.
        assertEquals(listOf("37", "120", "120", "40", "30", "20", "10", "100", "21.4", "92.5", "1001.2", "45.5", "3.2",
            "180", "120.0", "350", "600"), created[1].drop(1))
        // The timestamp is two digits, two digits and a four-digit year, then hh:mm:ss.
        assertTrue(created[1][0].matches(Regex("""\d\d-\d\d-\d{4} \d\d:\d\d:\d\d""")))

        nextCycle(activity)
        val appended = activity.csv()
        // A header plus two rows: the next reading is appended to the existing file without a
        // second header.
        assertEquals(3, appended.size)
        // The last three columns (rainfall, lighting and solar radiation) are left out of the
        // comparison. Rainfall at least changes, since the second reading is measured from the
        // baseline the first one set.
        assertEquals(created[1].drop(1).dropLast(3), appended[2].drop(1).dropLast(3))
    }

    @Test
    fun lengthGuardsReadOnlyTheFieldsAReplyCovers() {
        // A reply of 8 fields covers PM2.5, PM10 and the six gases, so no weather rows are filled.
        answerWith(reply(fields = 8))
        val short = firstCycle()
        assertEquals("120", short.text(R.id.txt_pm10_value_portrait))
        assertEquals(6, short.rows(R.id.recycler_gases).size)
        assertEquals(0, short.rows(R.id.recycler_weather).size)
        started.last().pause()

        // Two extra fields after the standard ones add NO and TVOC after the six gases.
        answerWith(reply(extra = listOf(15, 250)))
        val full = firstCycle()
        assertEquals(listOf("NO" to "15", "TVOC" to "250"), full.rows(R.id.recycler_gases).drop(6).map { it[0] to it[1] })
    }
}
