/*
 * Maps sensor display names to numeric ids, short chemical labels, condition words and color
 * resource ids, and also sets up full-screen windows, checks connectivity, reads the wlan0
 * hardware address and runs shell commands through su. Every member sits in the companion object,
 * so callers use Helper.name directly and no state is kept between calls. For a reading,
 * getColorCodeForParameter and getConditionForParameter switch on the display name. They pass the
 * raw string value to a private per-sensor band function, which parses it and tests closed ranges
 * from the lowest band up. Two-word display names carry an embedded newline, e.g.
 * "Carbon\nMonoxide", and each name lookup needs that exact form. A value that does not parse as a
 * number always ends in R.color.aqi_good or "Good".
 */
package com.selmeto.seveninchambient.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.view.View
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.Toast
import androidx.core.text.HtmlCompat
import androidx.core.view.WindowInsetsCompat
import com.selmeto.seveninchambient.R
import java.io.DataOutputStream
import java.io.IOException
import java.net.NetworkInterface
import java.util.Collections

/**
 * Only a companion object is declared, so no Helper instance is needed and every member is reached
 * as Helper.member.
 */
class Helper
{
    companion object
    {
        // A compile-time constant, so its string value is inlined wherever it is used.
        const val BAM_ONLY_THEME_TYPE = "bam_only_theme_type"

        fun showToast(context: Context, msg: String)
        {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        }

        fun showLongToast(context: Context, msg: String)
        {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
        }

        // Starts the intent as given. When context is not an Activity, Android requires
        // FLAG_ACTIVITY_NEW_TASK on the intent, and errors such as ActivityNotFoundException reach
        // the caller.
        fun launchActivity(intent: Intent, context: Context)
        {
            context.startActivity(intent)
        }


        // maps a sensor display name to its sensor id, 0 when unknown
        fun getSensorId(name: String): Int
        {
            var id = 0
            // when (true) with Boolean branches works as an if-else chain: the first equals(...,
            // ignoreCase = true) that holds sets id, so "pm2.5" gives 3 just as "PM2.5" does.
            when (true)
            {
                name.equals("PM2.5", true) -> id = 3
                name.equals("PM10", true) -> id = 4
                // Formaldehyde maps to 31 here, while getAbbreviatedName labels the same display
                // name TVOC.
                name.equals("Formaldehyde", true) -> id = 31
                // The newline must be in the name itself, so "Carbon Monoxide" with a space
                // matches nothing and gives 0.
                name.equals("Carbon\nMonoxide", true) -> id = 33
                name.equals("Temperature", true) -> id = 11
                name.equals("Humidity", true) -> id = 12
                name.equals("Lighting", true) -> id = 14
                name.equals("Noise", true) -> id = 13
                name.equals("AQI", true) -> id = 1
                name.equals("Sulfur\nDioxide", true) -> id = 35
                name.equals("Nitrogen\nDioxide", true) -> id = 37
                name.equals("Nitrogen\nOxide", true) -> id = 54
                name.equals("Ozone", true) -> id = 39
                name.equals("Hydrogen\nSulfide", true) -> id = 43
                name.equals("Ammonia", true) -> id = 41
                name.equals("Wind\nSpeed", true) -> id = 28
                name.equals("Wind\nDirection", true) -> id = 29
                name.equals("Rainfall", true) -> id = 46
                name.equals("Solar\nRadiation", true) -> id = 45
                name.equals("Air\nPressure", true) -> id = 62
                else -> {}
            }
            return id
        }


        // Matches the exact, case-sensitive display name. Subscripts are built as HTML, so the
        // result is a Spanned whose digit is lowered and shrunk twice when a TextView shows it.
        // Names without an entry, such as PM2.5, PM10 or Temperature, return the plain "-".
        fun getAbbreviatedName(name: String): CharSequence
        {
            var title: CharSequence = "-"
            when (name)
            {
                "Sulfur\nDioxide" -> title = HtmlCompat.fromHtml("SO<sub><small><small>2</small></small></sub>", HtmlCompat.FROM_HTML_MODE_LEGACY)
                "Nitrogen\nDioxide" -> title = HtmlCompat.fromHtml("NO<sub><small><small>2</small></small></sub>", HtmlCompat.FROM_HTML_MODE_LEGACY)
                "Nitrogen\nOxide" -> title = "NO"
                "Ozone" -> title = HtmlCompat.fromHtml("O<sub><small><small>3</small></small></sub>", HtmlCompat.FROM_HTML_MODE_LEGACY)
                "Ammonia" -> title = HtmlCompat.fromHtml("NH<sub><small><small>3</small></small></sub>", HtmlCompat.FROM_HTML_MODE_LEGACY)
                "Hydrogen\nSulfide" -> title = HtmlCompat.fromHtml("H<sub><small><small>2</small></small></sub>S", HtmlCompat.FROM_HTML_MODE_LEGACY)
                "Carbon\nMonoxide" -> title = "CO"
                "Formaldehyde" -> title = "TVOC"
            }
            return title
        }


        // only PM2.5 and PM10 have a condition, everything else is "Good"
        fun getConditionForParameter(name: String, value: String): String
        {
            // Names are compared exactly, so only "PM2.5" and "PM10" in that case reach the band
            // functions. For example, ("PM10", "120") gives "Poor", while ("pm10", "120") gives
            // "Good".
            return when (name)
            {
                "PM2.5" -> getPm25Condition(value)
                "PM10" -> getPm10Condition(value)
                else -> "Good"
            }
        }


        // Returns an R.color resource id, not a resolved color value. The exact display name picks
        // the band function. AQI, Wind Direction, Rainfall, Solar Radiation, Nitrogen Oxide and
        // any unknown name all fall to aqi_good.
        fun getColorCodeForParameter(name: String, value: String): Int
        {
            return when (name)
            {
                "Carbon\nMonoxide" -> getCOColorCode(value)
                "Hydrogen\nSulfide" -> getH2sColorCode(value)
                "Formaldehyde" -> getTVOCColorCode(value)
                "PM2.5" -> getPm25ColorCode(value)
                "PM10" -> getPm10ColorCode(value)
                "Noise" -> getNoiseColorCode(value)
                "Ozone" -> getO3ColorCode(value)
                "Humidity" -> getHumColorCode(value)
                "Ammonia" -> getNh3ColorCode(value)
                "Wind\nSpeed" -> getWindSpeedColorCode(value)
                "Lighting" -> getLightColorCode(value)
                "Nitrogen\nDioxide" -> getNo2ColorCode(value)
                "Sulfur\nDioxide" -> getSo2ColorCode(value)
                "Air\nPressure" -> getAirPressureColorCode(value)
                "Temperature" -> getTempColorCode(value)
                else -> R.color.aqi_good
            }
        }

        //    function to update TVOC status color
        private fun getTVOCColorCode(value: String): Int
        {
            // A value that is not a number, e.g. "--", returns aqi_good before any band is tested.
            val tvoc = value.toDoubleOrNull() ?: return R.color.aqi_good
            // Each band holds its top end and what lies above the band before, e.g. 220 is good and
            // 220.5 is moderate.
            return if (tvoc in (0.0..220.0))
            {
                R.color.aqi_good
            } else if (tvoc in (220.0..660.0))
            {
                R.color.aqi_moderate
            } else if (tvoc in (660.0..1430.0))
            {
                R.color.aqi_poor
            } else if (tvoc in (1430.0..2200.0))
            {
                R.color.aqi_unhealthy
            } else if (tvoc in (2200.0..3300.0))
            {
                R.color.aqi_severe
            } else if (tvoc > 3300)
            {
                R.color.aqi_hazardous
            } else
            {
                // Reached only by values below 0 or by NaN, since "NaN" parses to a Double that no
                // range contains and that is not above 3300.
                R.color.aqi_good
            }
        }

        //    function to update light status color
        private fun getLightColorCode(value: String): Int
        {
            val light = value.toDoubleOrNull() ?: return R.color.aqi_good
            // Readings on a shared edge take the darker band because the ranges are tested from
            // low to high, e.g. 50.0 is light_dusky and 50.5 is light_dim.
            return if (light in (0.0..2.0))
            {
                R.color.light_dark
            } else if (light in (2.0..50.0))
            {
                R.color.light_dusky
            } else if (light in (50.0..100.0))
            {
                R.color.light_dim
            } else if (light in (100.0..400.0))
            {
                R.color.light_good
            } else if (light in (400.0..600.0))
            {
                R.color.light_bright
            } else if (light > 600.0)
            {
                R.color.light_glaring
            } else
            {
                // Only negative readings or NaN get here, and they take the air-quality color
                // aqi_good rather than a light color.
                R.color.aqi_good
            }
        }

        //    function to update wind speed status color
        private fun getWindSpeedColorCode(value: String): Int
        {
            val windSpeed = value.toDoubleOrNull() ?: return R.color.aqi_good
            // Each band holds its top end and what lies above the band before, e.g. 10.0 is a light
            // breeze and 10.05 a moderate breeze.
            return if (windSpeed in (0.0..0.9))
            {
                R.color.wind_calm
            } else if (windSpeed in (0.9..10.0))
            {
                R.color.wind_light_breeze
            } else if (windSpeed in (10.0..28.0))
            {
                R.color.wind_moderate_breeze
            } else if (windSpeed in (28.0..48.1))
            {
                R.color.wind_strong_breeze
            } else if (windSpeed in (48.1..80.2))
            {
                R.color.wind_strong_gale
            } else if (windSpeed in (80.2..115.0))
            {
                R.color.wind_violent_storm
            } else if (windSpeed > 115.0)
            {
                R.color.wind_hurricane
            } else
            {
                // Reached only by negative speeds or NaN.
                R.color.aqi_good
            }
        }

        //    function to update Noise status color
        private fun getNoiseColorCode(value: String): Int
        {
            val noise = value.toDoubleOrNull() ?: return R.color.aqi_good
            // Uses the same closed-range order: 20.0 is aqi_good, 20.1 is aqi_moderate, and 100.0
            // is still aqi_severe, since only values above 100 are hazardous.
            return if (noise in (0.0..20.0))
            {
                R.color.aqi_good
            } else if (noise in (20.0..40.0))
            {
                R.color.aqi_moderate
            } else if (noise in (40.0..60.0))
            {
                R.color.aqi_poor
            } else if (noise in (60.0..80.0))
            {
                R.color.aqi_unhealthy
            } else if (noise in (80.0..100.0))
            {
                R.color.aqi_severe
            } else if (noise > 100)
            {
                R.color.aqi_hazardous
            } else
            {
                R.color.aqi_good
            }
        }

        //    function to update Air pressure status color
        private fun getAirPressureColorCode(value: String): Int
        {
            val airPressure = value.toDoubleOrNull() ?: return R.color.aqi_good
            // Each band holds its top end and what lies above the band before, e.g. 1013.0 gives
            // aqi_unhealthy and 1013.05 gives aqi_severe.
            return if (airPressure in (0.0..956.0))
            {
                R.color.aqi_good
            } else if (airPressure in (956.0..981.0))
            {
                R.color.aqi_moderate
            } else if (airPressure in (981.0..1005.0))
            {
                R.color.aqi_poor
            } else if (airPressure in (1005.0..1013.0))
            {
                R.color.aqi_unhealthy
            } else if (airPressure in (1013.0..1030.0))
            {
                R.color.aqi_severe
            } else if (airPressure > 1030)
            {
                // The color climbs the same aqi scale as pressure rises, so anything above 1030 is
                // aqi_hazardous and anything up to 956 is aqi_good.
                R.color.aqi_hazardous
            } else
            {
                R.color.aqi_good
            }
        }

        //    function to update humidity status color
        private fun getHumColorCode(value: String): Int
        {
            // Parsed without an early return, so the first branch below handles a value that is
            // not a number; both paths give aqi_good.
            val hum = value.toDoubleOrNull()
            return if (hum == null)
            {
                R.color.aqi_good
            } else if (hum in (0.0..30.0))
            {
                // 30.0 counts as too dry and 60.0 as optimal, because each closed range is tested
                // before the next one.
                R.color.hum_too_dry
            } else if (hum in (30.0..60.0))
            {
                R.color.hum_optimal
            } else if (hum > 60)
            {
                R.color.hum_too_humid
            } else
            {
                // Only negative values or NaN arrive here.
                R.color.aqi_good
            }
        }


        //    function to update temperature status color
        private fun getTempColorCode(value: String): Int
        {
            val temp = value.toDoubleOrNull() ?: return R.color.aqi_good
            // Each band holds its top end and what lies above the band before, e.g. 20.9 is cool
            // and 20.95 is pleasant; below zero is freezing.
            return if (temp <= 0.9)
            {
                R.color.temp_freezing
            } else if (temp in (0.9..10.9))
            {
                R.color.temp_chilly
            } else if (temp in (10.9..20.9))
            {
                R.color.temp_cool
            } else if (temp in (20.9..30.9))
            {
                R.color.temp_pleasant
            } else if (temp in (30.9..40.9))
            {
                R.color.temp_hot
            } else if (temp > 40.9)
            {
                R.color.temp_burning
            } else
            {
                // Reached only by NaN, since every other Double is either at most 0.9 or above it
                // and so matches a band.
                R.color.aqi_good
            }
        }


        //    function to update Ammonia status color
        private fun getNh3ColorCode(value: String): Int
        {
            val nh3 = value.toDoubleOrNull() ?: return R.color.aqi_good
            // 200.0 still gives aqi_good and 200.5 gives aqi_moderate. The hazardous band starts
            // just above 1800.
            return if (nh3 in (0.0..200.0))
            {
                R.color.aqi_good
            } else if (nh3 in (200.0..400.0))
            {
                R.color.aqi_moderate
            } else if (nh3 in (400.0..800.0))
            {
                R.color.aqi_poor
            } else if (nh3 in (800.0..1200.0))
            {
                R.color.aqi_unhealthy
            } else if (nh3 in (1200.0..1800.0))
            {
                R.color.aqi_severe
            } else if (nh3 > 1800)
            {
                R.color.aqi_hazardous
            } else
            {
                R.color.aqi_good
            }
        }

        //    function to update H2S status color
        private fun getH2sColorCode(value: String): Int
        {
            val h2s = value.toDoubleOrNull() ?: return R.color.aqi_good
            // 150.0 gives aqi_poor and 150.1 gives aqi_unhealthy, since the lower band is tested
            // first.
            return if (h2s in (0.0..50.0))
            {
                R.color.aqi_good
            } else if (h2s in (50.0..100.0))
            {
                R.color.aqi_moderate
            } else if (h2s in (100.0..150.0))
            {
                R.color.aqi_poor
            } else if (h2s in (150.0..200.0))
            {
                R.color.aqi_unhealthy
            } else if (h2s in (200.0..300.0))
            {
                R.color.aqi_severe
            } else if (h2s > 300)
            {
                R.color.aqi_hazardous
            } else
            {
                R.color.aqi_good
            }
        }

        //    function to update O3 status color
        private fun getO3ColorCode(value: String): Int
        {
            val o3 = value.toDoubleOrNull() ?: return R.color.aqi_good
            // 90.0 gives aqi_moderate and 90.5 gives aqi_poor. The bands are uneven: 50 wide for
            // good but 30 wide for poor.
            return if (o3 in (0.0..50.0))
            {
                R.color.aqi_good
            } else if (o3 in (50.0..90.0))
            {
                R.color.aqi_moderate
            } else if (o3 in (90.0..120.0))
            {
                R.color.aqi_poor
            } else if (o3 in (120.0..160.0))
            {
                R.color.aqi_unhealthy
            } else if (o3 in (160.0..200.0))
            {
                R.color.aqi_severe
            } else if (o3 > 200)
            {
                R.color.aqi_hazardous
            } else
            {
                R.color.aqi_good
            }
        }

        //    function to update NO2 status color
        private fun getNo2ColorCode(value: String): Int
        {
            val no2 = value.toDoubleOrNull() ?: return R.color.aqi_good
            // Each band holds its top end and what lies above the band before, e.g. 53 is good and
            // 53.5 is moderate.
            return if (no2 in (0.0..53.0))
            {
                R.color.aqi_good
            } else if (no2 in (53.0..100.0))
            {
                R.color.aqi_moderate
            } else if (no2 in (100.0..360.0))
            {
                R.color.aqi_poor
            } else if (no2 in (360.0..649.0))
            {
                R.color.aqi_unhealthy
            } else if (no2 in (649.0..1249.0))
            {
                R.color.aqi_severe
            } else if (no2 > 1249)
            {
                R.color.aqi_hazardous
            } else
            {
                R.color.aqi_good
            }
        }


        //    function to update SO2 status color
        private fun getSo2ColorCode(value: String): Int
        {
            val so2 = value.toDoubleOrNull() ?: return R.color.aqi_good
            // Each band holds its top end and what lies above the band before, e.g. 35 is good and
            // 35.5 is moderate.
            return if (so2 in (0.0..35.0))
            {
                R.color.aqi_good
            } else if (so2 in (35.0..75.0))
            {
                R.color.aqi_moderate
            } else if (so2 in (75.0..185.0))
            {
                R.color.aqi_poor
            } else if (so2 in (185.0..304.0))
            {
                R.color.aqi_unhealthy
            } else if (so2 in (304.0..604.0))
            {
                R.color.aqi_severe
            } else if (so2 > 604)
            {
                R.color.aqi_hazardous
            } else
            {
                R.color.aqi_good
            }
        }


        // getting color code by the pm10 value
        private fun getPm10ColorCode(value: String): Int
        {
            // Parsed as Int, so a decimal reading such as "45.5" counts as not a number and
            // returns aqi_good. The integer bands below have no gaps and no shared edges.
            val pm10 = value.toIntOrNull() ?: return R.color.aqi_good
            // For example, 100 gives aqi_moderate and 101 gives aqi_poor.
            return if (pm10 in 0..50)
            {
                R.color.aqi_good
            } else if (pm10 in 51..100)
            {
                R.color.aqi_moderate
            } else if (pm10 in 101..250)
            {
                R.color.aqi_poor
            } else if (pm10 in 251..350)
            {
                R.color.aqi_unhealthy
            } else if (pm10 in 351..430)
            {
                R.color.aqi_severe
            } else if (pm10 > 430)
            {
                R.color.aqi_hazardous
            } else
            {
                // Only negative integers reach this branch.
                R.color.aqi_good
            }
        }


        // getting condition by the pm10 value
        private fun getPm10Condition(value: String): String
        {
            // Uses the same parsing and bands as getPm10ColorCode, so the word and the color for
            // one reading match, e.g. 300 gives "Unhealthy" and aqi_unhealthy.
            val pm10 = value.toIntOrNull() ?: return "Good"
            return if (pm10 in 0..50)
            {
                "Good"
            } else if (pm10 in 51..100)
            {
                "Moderate"
            } else if (pm10 in 101..250)
            {
                "Poor"
            } else if (pm10 in 251..350)
            {
                "Unhealthy"
            } else if (pm10 in 351..430)
            {
                "Severe"
            } else if (pm10 > 430)
            {
                "Hazardous"
            } else
            {
                "Good"
            }
        }

        // getting color code by the pm2.5 value
        private fun getPm25ColorCode(value: String): Int
        {
            // Integer bands of 0..30, 31..60 and so on. For example, "61" gives aqi_poor, while
            // "60.5" fails toIntOrNull and gives aqi_good.
            val pm25 = value.toIntOrNull() ?: return R.color.aqi_good
            return if (pm25 in 0..30)
            {
                R.color.aqi_good
            } else if (pm25 in 31..60)
            {
                R.color.aqi_moderate
            } else if (pm25 in 61..90)
            {
                R.color.aqi_poor
            } else if (pm25 in 91..120)
            {
                R.color.aqi_unhealthy
            } else if (pm25 in 121..250)
            {
                R.color.aqi_severe
            } else if (pm25 > 250)
            {
                R.color.aqi_hazardous
            } else
            {
                R.color.aqi_good
            }
        }

        // getting condition by the pm2.5 value
        private fun getPm25Condition(value: String): String
        {
            // Mirrors getPm25ColorCode band for band so the text and the color stay paired; a
            // changed limit has to be changed in both.
            val pm25 = value.toIntOrNull() ?: return "Good"
            return if (pm25 in 0..30)
            {
                "Good"
            } else if (pm25 in 31..60)
            {
                "Moderate"
            } else if (pm25 in 61..90)
            {
                "Poor"
            } else if (pm25 in 91..120)
            {
                "Unhealthy"
            } else if (pm25 in 121..250)
            {
                "Severe"
            } else if (pm25 > 250)
            {
                "Hazardous"
            } else
            {
                "Good"
            }
        }

        // getting color code by the co value
        private fun getCOColorCode(value: String): Int
        {
            val co = value.toDoubleOrNull() ?: return R.color.aqi_good
            // Each band holds its top end and what lies above the band before, e.g. 600 is good and
            // 600.5 is moderate.
            return if (co in (0.0..600.0))
            {
                R.color.aqi_good
            } else if (co in (600.0..800.0))
            {
                R.color.aqi_moderate
            } else if (co in (800.0..1000.0))
            {
                R.color.aqi_poor
            } else if (co in (1000.0..1200.0))
            {
                R.color.aqi_unhealthy
            } else if (co in (1200.0..1500.0))
            {
                R.color.aqi_severe
            } else if (co > 1500)
            {
                R.color.aqi_hazardous
            } else
            {
                // Only negative readings or NaN reach this branch.
                R.color.aqi_good
            }
        }




        // Hides the status bar and sets no navigation flag. On API 30 (R) and up it sets the View
        // fullscreen flag and lets a swipe show the bars briefly. Below that it sets the window
        // flag FLAG_FULLSCREEN instead.
        fun setStatusBar(activity: Activity)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            {
                // Assigning systemUiVisibility replaces every flag set before, including flags
                // left by hideStatusBar.
                activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN

                // The !! throws a NullPointerException if the window returns no insets controller.
                activity.window.insetsController!!.systemBarsBehavior =
                    WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            } else
            {
                activity.window.setFlags(
                    WindowManager.LayoutParams
                        .FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN
                )

            }
        }


        // Hides both the status and the navigation bars in immersive mode, so a swipe brings them
        // back only for a moment.
        fun hideStatusBar(activity: Activity)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            {
                // The flags are OR-ed into one int that replaces the previous visibility value.
                activity.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        or View.SYSTEM_UI_FLAG_IMMERSIVE
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)

                activity.window.insetsController!!.systemBarsBehavior =
                    WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

                // hide the system bars again whenever insets are applied
                activity.window.decorView.setOnApplyWindowInsetsListener { v, insets ->
                    activity.window.insetsController!!.hide(WindowInsetsCompat.Type.systemBars())
                    // Passing the insets on to the view's own handling keeps normal layout work
                    // going. The hide call above runs first on every dispatch, including those
                    // caused by a swipe. Setting this listener replaces any other one on the decor
                    // view.
                    v.onApplyWindowInsets(insets)
                }
            } else
            {
                // Below API 30, both the window flag and the View flags are set, so navigation is
                // hidden as well as the status bar.
                activity.window.setFlags(
                    WindowManager.LayoutParams
                        .FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
                activity.window.decorView.systemUiVisibility =
                    // Hide status bar
                    (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY // hide status bar and navbar
                            or View.SYSTEM_UI_FLAG_IMMERSIVE
                            or View.SYSTEM_UI_FLAG_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
            }
        }



        // function to get the mac address of the device
        val macAddr: String? get()
        {
            // Recomputed on each read. Enumerating the interfaces can throw, and any exception is
            // swallowed, so the getter then returns null.
            try
            {
                val all: List<NetworkInterface> = Collections.list(NetworkInterface.getNetworkInterfaces())
                for (nif in all)
                {
                    // Only an interface named wlan0, in any letter case, is read. With no such
                    // interface the loop ends and the result is null.
                    if (!nif.name.equals("wlan0", ignoreCase = true)) continue
                    // An interface with no readable hardware address ends the getter with "" at
                    // once, which callers can tell apart from the null of the not-found case.
                    val macBytes: ByteArray = nif.hardwareAddress ?: return ""
                    val macHex = StringBuilder()
                    for (b in macBytes)
                    {
                        // Masking with 0xFF turns a negative byte into 0..255, so 0xAB gives "ab"
                        // rather than "ffffffab". No padding or separator is added, so 0x0A adds
                        // only "a".
                        val hex = Integer.toHexString((b.toInt() and 0xFF))

                        macHex.append(hex)
                    }
                    return macHex.toString()
                }
            } catch (ex: Exception)
            {
            }
            // Reached when no wlan0 interface is found or when an exception was caught.
            return null
        }



        // running the commands as root
        @Throws(IOException::class)
        fun runCommandsAsRoot(cmds: Array<String>)
        {
            // If su cannot be started, exec throws an IOException that passes to the caller. No
            // output or exit code is read back.
            val p = Runtime.getRuntime().exec("su")
            val oStream = DataOutputStream(p.outputStream)
            for (cmd in cmds)
            {
                // trimIndent drops the blank first and last lines and the shared indent, leaving
                // the command followed by one newline, e.g. "reboot\n", so each entry runs as its
                // own shell line.
                oStream.writeBytes("""
     $cmd
     
     """.trimIndent())
            }
            // exit closes the root shell after the commands. The flush pushes the buffered bytes
            // to su, and the method returns without waiting for the process.
            oStream.writeBytes("exit\n")
            oStream.flush()
        }



        // Checks only the transport of the active network, not whether that network reaches the
        // internet.
        fun isNetworkAvailable(context: Context): Boolean
        {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // API 23 and up ask for the active Network's capabilities; older releases use the
            // NetworkInfo API.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // No active network, or no capabilities for it, gives false.
                val network = connectivityManager.activeNetwork ?: return false
                val actNw =
                    connectivityManager.getNetworkCapabilities(network) ?: return false
                return when
                {
                    // A network whose only transport is none of these four, e.g. TRANSPORT_VPN
                    // alone, returns false.
                    actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                    actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                    actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                    actNw.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> true
                    else -> false
                }
            } else
            {
                val networkInfo =
                    connectivityManager.activeNetworkInfo
                // A null NetworkInfo counts as not connected.
                return networkInfo?.isConnected ?: false
            }
        }

        // A getter that returns a fixed endpoint string; it keeps no state and builds the same
        // value on each read.
        val sendSensorDataUrl: String get()
        {
            return "https://sensors.example/api/v1/SendSensordata"
        }

        // Another fixed endpoint written with the same getter form.
        val formulaApplyUrl: String get()
        {
            return "https://sensors.example/api/v1/AmbiantProFormulaApplyStatus"
        }


        // the index of the n-th occurrence of substr in str, -1 when there is none
        fun ordinalIndexOf(str: String, substr: String, n: Int): Int
        {
            // Worked example: str "a,b,c", substr "," and n = 2 give 1 first, then indexOf(",", 2)
            // = 3, which is returned.
            var index = str.indexOf(substr)
            // An n of 1 or less skips the loop and returns the first match. Searching from index +
            // 1 lets matches overlap, so ("aaa", "aa", 2) gives 0 and then 1.
            for (i in 1 until n)
            {
                // Stops once a search fails, so -1 is returned. Otherwise the next search would
                // start again from index 0.
                if (index == -1) break
                index = str.indexOf(substr, index + 1)
            }
            return index
        }

        // returns the ids of all sensors
        fun getAllSensorsIdList() : ArrayList<Int>
        {
            // Builds a new list on each call, so callers may change it. The ids 8 and 9 have no
            // name in getSensorId, while its ids 31 (Formaldehyde) and 54 (Nitrogen Oxide) are not
            // in this list.
            return arrayListOf(
                3,  // PM2.5
                4,  // PM10
                8,
                9,
                33, // CO
                11, // Temperature
                12, // Humidity
                13, // Noise
                14, // Lighting
                1,  //AQI

                35, // SO2
                37, // NO2
                39, // O3
                43, // H2S
                41, // NH3
                28, // Wind Speed
                29, // Wind Direction
                46, // Rain Fall
                45, // Solar Radiation
                62, // Air Pressure
            )
        }

    }
}
