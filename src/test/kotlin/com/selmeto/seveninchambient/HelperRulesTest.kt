/*
 * Pins Helper's rules for values, sensor names and presentation. It checks the colour and
 * condition bands by parameter name, including edge values and readings that fall between bands,
 * and the lookups from name to sensor id and to short name. Alongside these it checks the hex
 * formatter, the four grid layout managers and the full-screen bars of the settings screen.
 */
package com.selmeto.seveninchambient

import android.view.View
import android.view.WindowInsetsController
import com.selmeto.seveninchambient.utils.Helper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HelperRulesTest {

    /**
     * Names carry the newline of their on-screen labels, for example "Wind\nSpeed", and are passed
     * exactly as the lookups expect them.
     */
    private fun colour(name: String, value: String) = Helper.getColorCodeForParameter(name, value)

    @Test
    fun coloursAndConditionsFollowTheBandEdges() {
        // 30 is the last good PM2.5 value and 31 the first moderate one.
        assertEquals(R.color.aqi_good, colour("PM2.5", "30"))
        assertEquals(R.color.aqi_moderate, colour("PM2.5", "31"))
        assertEquals(R.color.aqi_hazardous, colour("PM2.5", "251"))
        // A decimal PM2.5 reading of 40.7 is pinned to good, although 31 is already moderate.
        assertEquals(R.color.aqi_good, colour("PM2.5", "40.7"))
        assertEquals(R.color.aqi_moderate, colour("PM10", "100"))
        assertEquals(R.color.aqi_poor, colour("PM10", "101"))
        assertEquals("Moderate", Helper.getConditionForParameter("PM2.5", "31"))
        assertEquals("Poor", Helper.getConditionForParameter("PM10", "101"))
        // Ozone at 500 still reads Good as a condition.
        assertEquals("Good", Helper.getConditionForParameter("Ozone", "500"))

        assertEquals(R.color.temp_cool, colour("Temperature", "20.9"))
        // 21.0 is the first pleasant temperature; 20.9 is still cool.
        assertEquals(R.color.temp_pleasant, colour("Temperature", "21.0"))
        assertEquals(R.color.hum_optimal, colour("Humidity", "60"))
        assertEquals(R.color.hum_too_humid, colour("Humidity", "92.5"))
        assertEquals(R.color.wind_light_breeze, colour("Wind\nSpeed", "10.0"))
        assertEquals(R.color.wind_moderate_breeze, colour("Wind\nSpeed", "10.1"))
        // Lighting uses its own palette rather than the AQI colours.
        assertEquals(R.color.light_dark, colour("Lighting", "2"))
        // Air pressure of 1013.1 maps to the AQI severe colour.
        assertEquals(R.color.aqi_severe, colour("Air\nPressure", "1013.1"))
        assertEquals(R.color.aqi_moderate, colour("Sulfur\nDioxide", "36"))
        assertEquals(R.color.aqi_hazardous, colour("Carbon\nMonoxide", "1501"))
        // A value that is not a number gets the good colour.
        assertEquals(R.color.aqi_good, colour("Ozone", "n/a"))
        // Rainfall gets the good colour even at 999.
        assertEquals(R.color.aqi_good, colour("Rainfall", "999"))

        // readings between the bands, or past their ends, fall in the next band
        assertEquals(R.color.temp_freezing, colour("Temperature", "-3.5"))
        // 41.0 is past the last band and 40.95 lies between bands; both land in burning.
        assertEquals(R.color.temp_burning, colour("Temperature", "41.0"))
        assertEquals(R.color.temp_burning, colour("Temperature", "40.95"))
        assertEquals(R.color.hum_optimal, colour("Humidity", "30.5"))
        // 60 is optimal, while 61 is already too humid.
        assertEquals(R.color.hum_too_humid, colour("Humidity", "61"))
        assertEquals(R.color.aqi_poor, colour("Noise", "40.5"))
        assertEquals(R.color.wind_moderate_breeze, colour("Wind\nSpeed", "10.05"))
    }

    @Test
    fun namesMapToSensorIdsAndShortNames() {
        // Lower-case pm2.5 still finds id 3.
        assertEquals(3, Helper.getSensorId("pm2.5"))
        assertEquals(62, Helper.getSensorId("Air\nPressure"))
        // With a space in place of the label's newline the name is unknown and yields 0.
        assertEquals(0, Helper.getSensorId("Carbon Monoxide"))
        assertEquals("H2S", Helper.getAbbreviatedName("Hydrogen\nSulfide").toString())
        assertEquals("TVOC", Helper.getAbbreviatedName("Formaldehyde").toString())
        // A name with no short form gives "-".
        assertEquals("-", Helper.getAbbreviatedName("Temperature").toString())
    }

    @Test
    fun hexFormattingGridsAndStatusBar() {
        // Each byte becomes two lower-case hex digits of its unsigned value: 10 is 0a, -1 is ff
        // and -128 is 80.
        assertEquals("0aff80", byteArrayOf(10, -1, -128).joinToString("", transform = ByteToHexFormatter))

        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // All four grids are two columns wide and never scroll vertically on their own.
        for (grid in listOf(ParseGridLayoutManager(main.get()), ParseWeatherGridLayoutManager(main.get()),
                ResponseGridLayoutManager(main.get()), ResponseWeatherGridLayoutManager(main.get()))) {
            assertEquals(2, grid.spanCount)
            assertFalse(grid.canScrollVertically())
        }
        main.pause()
        // The crash handler that MainActivity installed is cleared before the next activity
        // starts.
        Thread.setDefaultUncaughtExceptionHandler(null)

        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // The settings screen runs full screen: its bars are hidden and come back only briefly on
        // a swipe.
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, settings.window.insetsController!!.systemBarsBehavior)
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, settings.window.decorView.systemUiVisibility)
    }
}
