/*
 * Polls a serial-attached sensor every ten seconds while the activity is resumed, turns each reply
 * into a list of named readings, and shows them in two fixed lists plus dedicated PM2.5 and PM10
 * views. onResume opens the port and starts a timer that sends mCommand. The port callback feeds
 * receive, which buffers hex text and, one second after the first chunk of a reply, hands the
 * whole buffer to parseResponse. parseResponse decodes fixed-width hex fields, keeps a per-day
 * rainfall baseline in preferences, scales values with factors fetched from a server or taken from
 * a cache, then appends a CSV row and posts the readings as JSON. onPause closes the port and
 * cancels the timer. mAllParamsList, mStringBuilder and isParseResponse are shared between the
 * timer thread, the serial callback and the main thread.
 */
package com.selmeto.seveninchambient

import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.pranaairbam.utils.DefaultExceptionHandler
import com.opencsv.CSVWriter
import com.selmeto.seveninchambient.adapters.PortraitThemeGasesAdapter
import com.selmeto.seveninchambient.databinding.ActivityMainBinding
import com.selmeto.seveninchambient.model.Parameter
import com.selmeto.seveninchambient.utils.Helper
import com.selmeto.seveninchambient.utils.PreferenceManager
import com.selmeto.seveninchambient.utils.Tls12SocketFactory
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.OutputStreamWriter
import java.io.UnsupportedEncodingException
import java.math.BigInteger
import java.net.URL
import java.net.URLEncoder
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import tp.xmaihh.serialport.SerialHelper
import tp.xmaihh.serialport.bean.ComBean

/**
 * Polling follows the lifecycle: between onPause and the next onResume the port is closed and no
 * timer runs, so nothing is sent or parsed.
 */
class MainActivity : RootActivity() {

    private lateinit var binding: ActivityMainBinding

    private lateinit var preferenceManager: PreferenceManager

    /**
     * Recreated on every onResume, because a cancelled java.util.Timer cannot schedule new tasks.
     */
    private lateinit var timer: Timer

    /**
     * Counts logo taps inside a five-second window that opens at the first tap; reaching 10
     * reveals the settings button.
     */
    private var tapCount = 0
    private var tapCounterStartMillis: Long = 0

    /*Rainfall acquiring vars*/
    private var mPreviousDataDate: Date? = null
    var mRainfallMockValue: Double = 0.0
    private var mRainfallPreviousTimestamp: Long = 0
    /**
     * Rain counter value at the start of the current day's baseline; the rainfall shown is the
     * current counter minus this value, and it is persisted as a long under
     * previous_rainfall_value.
     */
    private var mRainfallPreviousValue: Double = 0.0

    /*Serial commands*/
    private val ioScope = CoroutineScope(Dispatchers.IO)
    /**
     * Readings of the current reply; the timer swaps in a new list on each tick and parseResponse
     * fills it on the main thread.
     */
    private var mAllParamsList = ArrayList<Parameter>()

    /**
     * Request bytes sent on every tick; decodeHex turns each pair of hex digits into one byte, so
     * the 16-character string yields 8 bytes.
     */
    private val mCommand = "06030000001305b0".decodeHex()
    /**
     * Port /dev/ttyS2 at 9600 baud; each received chunk is wrapped in a one-element queue and
     * handed to receive.
     */
    private val serialHelper = object : SerialHelper("/dev/ttyS2", 9600) {
        override fun onDataReceived(comBean: ComBean?) {
            val datas = ArrayDeque<ByteArray>()
            datas.add(comBean!!.bRec)
            receive(datas)
        }
    }

    /**
     * Uppercase hex text of every chunk received since the last parse; emptied right after
     * parseResponse has read it.
     */
    var mStringBuilder: StringBuilder = StringBuilder()
    /**
     * True while no chunk of the current reply has arrived; the first chunk clears it and
     * schedules the delayed parse, so later chunks only append, and the timer sets it back to true
     * before each send.
     */
    var isParseResponse: Boolean = true
    val TAG = MainActivity::class.java.simpleName

    var mTestNewDate: Date = Date()
    var simulateRainfall: Boolean = true


    /**
     * Sets up the layout, the crash handler, the stored rainfall baseline and the listeners;
     * polling itself starts in onResume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Process-wide: the handler applies to every thread that has no uncaught-exception handler
        // of its own, including the timer and coroutine threads.
        Thread.setDefaultUncaughtExceptionHandler(DefaultExceptionHandler(this))

        preferenceManager = PreferenceManager(this)
        // Has to run after preferenceManager is assigned, because it reads the stored rainfall
        // baseline.
        setPreviousRainfallValues()
        setListeners()

        // Settings.canDrawOverlays exists only from API 23, so on older devices no dialog is
        // shown.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(applicationContext)) {

                // Appears on every launch while the overlay permission is missing; choosing Don't
                // Allow only dismisses it.
                AlertDialog.Builder(this)
                    .setTitle("Allow permission")
                    .setMessage("Please allow 'Display over other apps'\npermission to launch app on reboot")
                    .setPositiveButton("Ok") { _, _ ->
                        val intent =
                            Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION")
                        // The action string is the one behind
                        // Settings.ACTION_MANAGE_OVERLAY_PERMISSION; no package data is attached
                        // to the intent.
                        startActivity(intent)
                    }
                    .setNegativeButton("Don't Allow") { dialogInterface, _ ->
                        dialogInterface.dismiss()
                    }
                    .show()

            }
        }
    }

    /**
     * Restores the rainfall baseline from preferences, reading a stored 0 as "none": a zero date
     * leaves mPreviousDataDate null, so the next parse takes a fresh baseline, and a zero value
     * stays 0.0.
     */
    private fun setPreviousRainfallValues() {
        val previousCheckDate = preferenceManager.getLongPref("previous_rainfall_check_date")
        mPreviousDataDate = if (previousCheckDate == 0L) null else Date(previousCheckDate)

        val previousCheckValue = preferenceManager.getLongPref("previous_rainfall_value")
        mRainfallPreviousValue = if (previousCheckValue == 0L) 0.0 else previousCheckValue.toDouble()
    }

    private fun setListeners() {

        binding.imgSettings.setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }

        // Hidden unlock: only ACTION_DOWN events while the settings icon is hidden are counted and
        // consumed; all other events return false, so normal touch handling continues.
        binding.imgLogo.setOnTouchListener { _, motionEvent ->
            if (binding.imgSettings.visibility == View.GONE && motionEvent.action == MotionEvent.ACTION_DOWN) {

                val currentMillis = System.currentTimeMillis()
                // The window is measured from its first tap, not the last: taps at 0, 1, 2, 3 and
                // 4 s reach a count of 5, but a tap at 6 s opens a new window at a count of 1.
                if (tapCounterStartMillis == 0L || currentMillis - tapCounterStartMillis > 5_000) {
                    tapCounterStartMillis = currentMillis
                    tapCount = 1
                } else {
                    tapCount++
                }

                // Counts 5 to 9 show how many taps remain, from "5 steps" at the fifth tap down to
                // "1 step" at the ninth.
                if (tapCount in 5 until 10) {
                    Helper.showToast(this, "You are ${10 - tapCount} steps away\nfrom unlocking settings")
                }

                // Saving the flag lets onResume keep the icon visible on later visits; once the
                // icon is visible, the outer check stops the counting.
                if (tapCount == 10) {
                    binding.imgSettings.visibility = View.VISIBLE
                    preferenceManager.setBooleanPref("show_settings", true)
                }

                return@setOnTouchListener true
            }

            return@setOnTouchListener false
        }

    }

    override fun onResume() {
        super.onResume()

        // Visibility is read from the stored flag each time the activity returns, so the unlock
        // lasts across restarts.
        if (preferenceManager.getBooleanPref("show_settings")) binding.imgSettings.visibility = View.VISIBLE
        else binding.imgSettings.visibility = View.GONE


        // Opened here and closed in onPause, so the port is held only while the activity is
        // resumed.
        if (!serialHelper.isOpen) {
            serialHelper.open()
        }

        timer = Timer()
        // First run is immediate, then one every 10 000 ms, on the timer's own thread.
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                // Each tick starts a fresh reading: a new list is begun (work still running on the
                // last reading keeps its own), the parse flag is re-armed, and then the command is
                // sent. The order matters, because the reply can start arriving as soon as send
                // returns.
                mAllParamsList = ArrayList()
                isParseResponse = true
                serialHelper.send(mCommand)
            }
        }, 0, 10000)

    }

    override fun onPause() {
        super.onPause()

        if (serialHelper.isOpen) {
            serialHelper.close()
        }
        // Stops future ticks; the timer created in the next onResume takes over.
        timer.cancel()

    }



    /**
     * Runs for each chunk the port delivers. A reply can come in several chunks, so the text is
     * buffered and parsed once, 1 000 ms after the first chunk, by which point the rest of the
     * reply is expected to be in the buffer; chunks that arrive after the parse stay buffered and
     * are parsed together with the next reply.
     */
    private fun receive(datas: ArrayDeque<ByteArray>) {

        for (data in datas) {
            // Every byte becomes two hex digits, so a byte 0x0a appends "0A" and the field offsets
            // in parseResponse count two characters per byte.
            val hexString = data.toHexString().uppercase(Locale.ROOT)
            mStringBuilder.append(hexString)
        }

        /*First init block, prevents data callback abrupt calls*/
        if (isParseResponse) {
            isParseResponse = false
            // The delayed job is posted to the main looper, so the parse and the clearing of the
            // buffer both run on the main thread.
            runOnUiThread {
                Handler(Looper.getMainLooper()).postDelayed({
                    parseResponse(mStringBuilder.toString())
                    // Clearing after the parse lets the next reply start from an empty buffer.
                    mStringBuilder.delete(0, mStringBuilder.length)
                    datas.clear()

                }, 1_000)

            }
        }
    }



    /**
     * Reads the reply as fixed positions in the hex text. Each field is an unsigned big-endian
     * number taken from its hex digits: 4 digits for a 16-bit field, 8 digits for the 32-bit
     * rainfall and lighting fields. A field is decoded only when the text is long enough to hold
     * all of it, so a short reply yields only its leading readings, and the missing ones stay null
     * and are left out of the list.
     */
    private fun parseResponse(hexResponse: String) {

        Log.e("Data packet", hexResponse)

        // The first 6 hex digits (3 bytes) come before the data and are only logged.
        if (hexResponse.length >= 6) {
            val headerString = hexResponse.substring(0, 6)
            Log.d(TAG, headerString)
        }

        /*Init iaq vars*/
        var co: String? = null
        var so2: String? = null
        var no2: String? = null
        var o3: String? = null
        var h2s: String? = null
        var nh3: String? = null
        var pm25: String? = null
        var pm10: String? = null

        /*Init weather vars*/
        var temp: String? = null
        var hum: String? = null
        var airPressure: String? = null
        var noise: String? = null
        var windSpeed: String? = null
        var windDirection: String? = null
        var rainfall: String? = null
        var lighting: String? = null
        var solarRadiation: String? = null

        /*Init nitrogen oxide and formaldehyde vars*/
        var no: String? = null
        var tvoc: String? = null

        if (hexResponse.length >= 10) {
            // Example: the digits "01F4" give the BigInteger 500, kept as the text "500".
            co = BigInteger(hexResponse.substring(6, 10),16).toString()
            Log.d("CO", co)
        }

        if (hexResponse.length >= 14) {
            so2 = BigInteger(hexResponse.substring(10, 14),16).toString()
            Log.d("SO2", so2)
        }

        if (hexResponse.length >= 18) {
            no2 = BigInteger(hexResponse.substring(14, 18),16).toString()
            Log.d("NO2", no2)
        }

        if (hexResponse.length >= 22) {
            o3 = BigInteger(hexResponse.substring(18, 22),16).toString()
            Log.d("O3", o3)
        }

        if (hexResponse.length >= 26) {
            h2s = BigInteger(hexResponse.substring(22, 26),16).toString()
            Log.d("H2S", h2s)
        }

        if (hexResponse.length >= 30) {
            nh3 = BigInteger(hexResponse.substring(26, 30),16).toString()
            Log.d("NH3", nh3)
        }

        if (hexResponse.length >= 34) {
            pm25 = BigInteger(hexResponse.substring(30, 34),16).toString()
            Log.d("PM2.5", pm25)
        }

        if (hexResponse.length >= 38) {
            pm10 = BigInteger(hexResponse.substring(34, 38),16).toString()
            Log.d("PM10", pm10)
        }

        if (hexResponse.length >= 42) {
            // Temperature and humidity carry two implied decimals: "0A28" is 2600 and is shown as
            // 26.0.
            temp = (BigInteger(hexResponse.substring(38, 42),16).toDouble() / 100).toString()
            Log.d("Temp", temp)
        }

        if (hexResponse.length >= 46) {
            hum = (BigInteger(hexResponse.substring(42, 46),16).toDouble() / 100).toString()
            Log.d("Hum", hum)
        }

        if (hexResponse.length >= 50) {
            // Air pressure, noise and wind speed carry one implied decimal: "03F2" is 1010 and is
            // shown as 101.0.
            airPressure = (BigInteger(hexResponse.substring(46, 50),16).toDouble() / 10).toString()
            Log.d("AirPressure", airPressure)
        }

        if (hexResponse.length >= 54) {
            noise = (BigInteger(hexResponse.substring(50, 54),16).toDouble() / 10).toString()
            Log.d("Noise", noise)
        }

        if (hexResponse.length >= 58) {
            windSpeed = (BigInteger(hexResponse.substring(54, 58),16).toDouble() / 10).toString()
            Log.d("WindSpeed", windSpeed)
        }

        if (hexResponse.length >= 62) {
            windDirection = BigInteger(hexResponse.substring(58, 62),16).toString()
            Log.d("WindDirection", windDirection)
        }

        // Rainfall comes from a running 32-bit counter; the value shown is how much it has risen
        // since the day's baseline.
        if (hexResponse.length >= 70) {
            val currentValue = BigInteger(hexResponse.substring(62, 70),16)
            // With no stored baseline, the first reading becomes the baseline and is saved, and its
            // raw counter value is shown as rainfall instead of a difference.
            if (mPreviousDataDate == null) {
                mPreviousDataDate = Date()
                mRainfallPreviousValue = currentValue.toDouble()
                rainfall = mRainfallPreviousValue.toString()
                preferenceManager.setLongPref("previous_rainfall_check_date", mPreviousDataDate!!.time)
                preferenceManager.setLongPref("previous_rainfall_value", mRainfallPreviousValue.toLong())

            } else {

                // Calendar uses the device's default time zone, so "same day" below follows local
                // midnight.
                val cal1 = Calendar.getInstance()
                cal1.time = mPreviousDataDate!!

                Log.e("Date1", cal1.time.toString())

                val mCurrentDataDate = Date()

                val cal2 = Calendar.getInstance()
                cal2.time = mCurrentDataDate


                Log.e("Date2", cal2.time.toString())


                // Example: a baseline of 120 and a counter of 135 give a rainfall of 15.0.
                rainfall = (currentValue.toDouble() - mRainfallPreviousValue).toString()

                // The baseline moves to the current counter and is saved only when the calendar
                // date differs from the baseline's date, so the difference starts over each new
                // day; the value just computed for this reading still uses the old baseline.
                if (cal1.get(Calendar.YEAR) != cal2.get(Calendar.YEAR) ||
                    cal1.get(Calendar.MONTH) != cal2.get(Calendar.MONTH) ||
                    cal1.get(Calendar.DAY_OF_MONTH) != cal2.get(Calendar.DAY_OF_MONTH)) {

                    mRainfallPreviousValue = currentValue.toDouble()
                    mPreviousDataDate = mCurrentDataDate

                    preferenceManager.setLongPref("previous_rainfall_check_date", mPreviousDataDate?.time ?: System.currentTimeMillis())
                    preferenceManager.setLongPref("previous_rainfall_value", mRainfallPreviousValue.toLong())
                }
            }

            Log.d("Rainfall", rainfall ?: "0")
            Log.e("Previous Value", mRainfallPreviousValue.toString())
        }

        // Lighting is the second 32-bit field, 8 hex digits long.
        if (hexResponse.length >= 78) {
            lighting = BigInteger(hexResponse.substring(70, 78),16).toString()
            Log.d("Lighting", lighting)
        }

        if (hexResponse.length >= 82) {
            solarRadiation = BigInteger(hexResponse.substring(78, 82),16).toString()
            Log.d("SolarRadiation", solarRadiation)
        }

        if (hexResponse.length > 86) {
            no = BigInteger(hexResponse.substring(82, 86),16).toString()
            Log.d("NO", no)
        }

        if (hexResponse.length > 90) {
            tvoc = BigInteger(hexResponse.substring(86, 90),16).toString()
            Log.d("TVOC", tvoc)
        }

        // The order of these appends fixes the order of the list, the CSV columns and the JSON
        // entries. Each Parameter gets its sensor id from Helper.getSensorId by display name, and
        // the factors below find readings by that id.
        pm25?.let {
            mAllParamsList.add(Parameter("PM2.5", it, getString(R.string.pm_unit), R.drawable.ic_pm2_5, Helper.getSensorId("PM2.5")))
        }

        pm10?.let {
            mAllParamsList.add(Parameter("PM10", it, getString(R.string.pm_unit), R.drawable.ic_pm10, Helper.getSensorId("PM10")))
        }

        co?.let { mAllParamsList.add(Parameter("Carbon\nMonoxide", it, "ppb", R.drawable.ic_co, Helper.getSensorId("Carbon\nMonoxide"))) }

        so2?.let { mAllParamsList.add(Parameter("Sulfur\nDioxide", it, "ppb", R.drawable.ic_so2, Helper.getSensorId("Sulfur\nDioxide"))) }

        no2?.let { mAllParamsList.add(Parameter("Nitrogen\nDioxide", it, "ppb", R.drawable.ic_no2, Helper.getSensorId("Nitrogen\nDioxide"))) }

        o3?.let { mAllParamsList.add(Parameter("Ozone", it, "ppb", R.drawable.ic_o3, Helper.getSensorId("Ozone"))) }

        h2s?.let { mAllParamsList.add(Parameter("Hydrogen\nSulfide", it, "ppb", R.drawable.ic_h2s, Helper.getSensorId("Hydrogen\nSulfide"))) }

        nh3?.let { mAllParamsList.add(Parameter("Ammonia", it, "ppb", R.drawable.ic_nh3, Helper.getSensorId("Ammonia"))) }

        temp?.let { mAllParamsList.add(Parameter("Temperature", it, "\u2103", R.drawable.ic_temp, Helper.getSensorId("Temperature"))) }

        hum?.let { mAllParamsList.add(Parameter("Humidity", it, "%", R.drawable.ic_hum, Helper.getSensorId("Humidity"))) }

        airPressure?.let { mAllParamsList.add(Parameter("Air\nPressure", it, "Kpa", R.drawable.ic_air_pressure, Helper.getSensorId("Air\nPressure"))) }

        noise?.let { mAllParamsList.add(Parameter("Noise", it, "dB", R.drawable.ic_noise, Helper.getSensorId("Noise"))) }

        windSpeed?.let { mAllParamsList.add(Parameter("Wind\nSpeed", it, "m/s", R.drawable.ic_wind_speed, Helper.getSensorId("Wind\nSpeed"))) }

        windDirection?.let { mAllParamsList.add(Parameter("Wind\nDirection", it, "\u00B0", R.drawable.ic_wind_direction, Helper.getSensorId("Wind\nDirection"))) }

        rainfall?.let { mAllParamsList.add(Parameter("Rainfall", it, "mm", R.drawable.ic_rainfall, Helper.getSensorId("Rainfall"))) }

        lighting?.let { mAllParamsList.add(Parameter("Lighting", it, "Lux", R.drawable.ic_light, Helper.getSensorId("Lighting"))) }

        solarRadiation?.let { mAllParamsList.add(Parameter("Solar\nRadiation", it, "w/m\u00B2", R.drawable.ic_solar_radiation, Helper.getSensorId("Solar\nRadiation"))) }

        no?.let { mAllParamsList.add(Parameter("Nitrogen\nOxide", it, "ppb", R.drawable.ic_no2, Helper.getSensorId("Nitrogen\nOxide"))) }

        tvoc?.let { mAllParamsList.add(Parameter("Formaldehyde", it, "ppb", R.drawable.ic_no2, Helper.getSensorId("Formaldehyde"))) }

        // Online, factors are fetched and applied on an IO coroutine before anything is shown;
        // offline, the cached factors are applied at once on the main thread.
        if (Helper.isNetworkAvailable(this)) {
            // Keeps the list of this reply, because the next timer tick replaces mAllParamsList
            // while the coroutine may still be running.
            val paramsList = mAllParamsList
            ioScope.launch {
                var urlConnection: HttpsURLConnection? = null
                try {
                    // The GET response is expected to hold a data array whose entries carry
                    // isformulapply, sensorid and divisionValue.
                    urlConnection = URL(Helper.formulaApplyUrl).openConnection() as HttpsURLConnection
                    urlConnection.requestMethod = "GET"

                    val sslcontext = SSLContext.getInstance("TLSv1.2")
                    sslcontext.init(null, null, null)
                    // Replaces the process-wide default socket factory for HttpsURLConnection with
                    // a Tls12SocketFactory built on a TLSv1.2 context that uses the default key
                    // and trust managers.
                    HttpsURLConnection.setDefaultSSLSocketFactory(Tls12SocketFactory(sslcontext.socketFactory))
                    if (urlConnection.responseCode == 200) {
                        val responseString = urlConnection.inputStream.bufferedReader().use { it.readText() }
                        Log.e(TAG, responseString)
                        val jsonResponse = JSONObject(responseString)
                        // The cache is written only after the text has parsed as a JSON object, so
                        // the offline path always gets parseable JSON.
                        preferenceManager.setStringPref("cached_factors", jsonResponse.toString())
                        val array = jsonResponse.getJSONArray("data")
                        if (array.length() > 0) {
                            for (i in 0 until array.length()) {
                                val jsonObject = array.getJSONObject(i)
                                if (jsonObject != null) {
                                    val isFormulaApply = jsonObject.getInt("isformulapply")
                                    val sensorId = jsonObject.getInt("sensorid")
                                    val divisionFactor = jsonObject.getDouble("divisionValue")
                                    // For a flagged sensor, the reading is multiplied by
                                    // divisionValue and formatted with at most two decimals and a
                                    // dot separator, e.g. 35 with factor 1.2 becomes "42".
                                    if (isFormulaApply == 1) {

                                        // find takes the first reading with that id; when no
                                        // reading matches, the factor is ignored.
                                        paramsList.find { it.sensorId == sensorId }?.let {
                                            // A value that doesn't parse as a number counts as
                                            // 0.0.
                                            val paramVal = it.value.toFloatOrNull() ?:  0.0f
                                            val decimalFormat = DecimalFormat("##.##", DecimalFormatSymbols(Locale.ROOT))
                                            it.value = decimalFormat.format(paramVal * divisionFactor)

                                            // Ids 3 and 4 also rescale the separate pm25 and pm10
                                            // texts used by the large views; toInt truncates
                                            // toward zero, so 12.7 is shown as 12.
                                            if (sensorId == 3) {
                                                val pm25Val = pm25!!.toFloatOrNull() ?:  0.0f
                                                pm25 = (pm25Val * divisionFactor).toInt().toString()
                                            }

                                            if (sensorId == 4) {
                                                val pm10Val = pm10!!.toFloatOrNull() ?:  0.0f
                                                pm10 = (pm10Val * divisionFactor).toInt().toString()
                                            }

                                            // Ids 11 and 12 overwrite the scaled value with an
                                            // offset of the unscaled reading: 11 subtracts 5, and
                                            // 12 adds 20 and caps the sum at 100, so 85.0 becomes
                                            // 100 and 62.5 becomes 82.5.
                                            if (sensorId == 11) {
                                                it.value = decimalFormat.format(paramVal - 5)
                                            }

                                            if (sensorId == 12) {
                                                var humidity = paramVal + 20
                                                humidity = if (humidity > 100) 100.0f else humidity
                                                it.value = decimalFormat.format(humidity)
                                            }

                                        }

                                    }

                                }

                            }
                        }

                    } else Log.e(TAG, "formula response not ok -> ${urlConnection.responseMessage}")
                } catch (e: Exception) {
                    // Without factors the reading is still shown, logged and sent, unscaled.
                    Log.e(TAG, "Exception -> ${e.message}")
                } finally{
                    urlConnection?.disconnect()
                }

                try {
                    // runOnUiThread only posts the view updates; generateCSV and the upload below
                    // carry on in this IO coroutine without waiting for them.
                    runOnUiThread {

                        // HtmlCompat renders "2.5" as a small subscript after "PM".
                        binding.txtPm25Portrait.text = HtmlCompat.fromHtml("PM<sub><small><small>2.5</small></small></sub>", HtmlCompat.FROM_HTML_MODE_LEGACY)
                        binding.txtPm25ValuePortrait.text = pm25

                        // Helper.getColorCodeForParameter turns the name and value into a color
                        // resource id; a null value is passed as "0".
                        var color = ContextCompat.getColor(
                            this@MainActivity,
                            Helper.getColorCodeForParameter(
                                "PM2.5",
                                pm25 ?: "0"
                            )
                        )
                        binding.txtPm25ValuePortrait.setTextColor(color)
                        binding.txtPm25UnitPortrait.setTextColor(color)


                        binding.txtPm10Portrait.text = HtmlCompat.fromHtml("PM<sub><small><small>10</small></small></sub>", HtmlCompat.FROM_HTML_MODE_LEGACY)
                        binding.txtPm10ValuePortrait.text = pm10

                        color = ContextCompat.getColor(
                            this@MainActivity,
                            Helper.getColorCodeForParameter(
                                "PM10",
                                pm10 ?: "0"
                            )
                        )
                        binding.txtPm10ValuePortrait.setTextColor(color)
                        binding.txtPm10UnitPortrait.setTextColor(color)

                        /*Portrait gases recycler, scrolling disabled*/
                        val layoutManager = object : LinearLayoutManager(this@MainActivity) {
                            override fun canScrollVertically(): Boolean = false
                        }
                        binding.recyclerGases.layoutManager = layoutManager
                        val portraitGasesList = ArrayList<Parameter>()
                        // Names are compared, ignoring case, with the names built in
                        // parseResponse; the same adapter class serves both lists, with false here
                        // and true for the weather list.
                        paramsList.forEach {
                            if (it.name.equals("Carbon\nMonoxide", true) ||
                                it.name.equals("Sulfur\nDioxide", true) ||
                                it.name.equals("Nitrogen\nDioxide", true) ||
                                it.name.equals("Ozone", true) ||
                                it.name.equals("Hydrogen\nSulfide", true) ||
                                it.name.equals("Ammonia", true) ||
                                it.name.equals("Nitrogen\nOxide", true) ||
                                it.name.equals("Formaldehyde", true))
                                portraitGasesList.add(it)
                        }

                        val portraitGasesAdapter = PortraitThemeGasesAdapter(portraitGasesList, false, this@MainActivity)
                        binding.recyclerGases.adapter = portraitGasesAdapter

                        /*Portrait weather recycler, scrolling disabled*/
                        val layoutManagerWeather = object : LinearLayoutManager(this@MainActivity) {
                            override fun canScrollVertically(): Boolean = false
                        }
                        binding.recyclerWeather.layoutManager = layoutManagerWeather
                        val portraitWeatherList = ArrayList<Parameter>()
                        paramsList.forEach {
                            if (it.name.equals("Temperature", true) ||
                                it.name.equals("Humidity", true) ||
                                it.name.equals("Air\nPressure", true) ||
                                it.name.equals("Noise", true) ||
                                it.name.equals("Wind\nDirection", true) ||
                                it.name.equals("Wind\nSpeed", true) ||
                                it.name.equals("Rainfall", true) ||
                                it.name.equals("Lighting", true) ||
                                it.name.equals("Solar\nRadiation", true))
                                portraitWeatherList.add(it)
                        }

                        val portraitWeatherAdapter = PortraitThemeGasesAdapter(portraitWeatherList, true, this@MainActivity)
                        binding.recyclerWeather.adapter = portraitWeatherAdapter

                    }


                    // The CSV row gets the scaled values in list order.
                    generateCSV(paramsList)

                    // Checked again, because the network can drop during the factor request.
                    if (Helper.isNetworkAvailable(this@MainActivity)) {
                        ioScope.launch {
                            var sendConnection: HttpsURLConnection? = null
                            try {
                                sendConnection = URL(Helper.sendSensorDataUrl).openConnection() as HttpsURLConnection
                                sendConnection.requestMethod = "POST"
                                sendConnection.doInput = true
                                sendConnection.doOutput = true

                                val sendSslContext = SSLContext.getInstance("TLSv1.2")
                                sendSslContext.init(null, null, null)
                                HttpsURLConnection.setDefaultSSLSocketFactory(Tls12SocketFactory(sendSslContext.socketFactory))

                                val params = HashMap<String, String>()
                                // The whole JSON body travels as one form field, jsonData,
                                // URL-encoded by getPostDataString.
                                params["jsonData"] = buildJsonRequestBody(paramsList)

                                val os = sendConnection.outputStream
                                val writer = BufferedWriter(
                                    OutputStreamWriter(os, "UTF-8")
                                )
                                writer.write(getPostDataString(params))
                                writer.flush()
                                // Closing the writer also closes the stream below it; reading
                                // responseCode then completes the request and waits for the reply.
                                writer.close()
                                os.close()
                                if (sendConnection.responseCode == 200) {
                                    val sendResponse = sendConnection.inputStream.bufferedReader().use { it.readText() }
                                    Log.e(TAG, sendResponse)
                                } else Log.e(TAG, "response not ok -> ${sendConnection.responseMessage}")


                            } catch (e: Exception) {
                                Log.e(TAG, "Exception -> ${e.message}")
                            } finally{
                                sendConnection?.disconnect()

                            }
                        }
                    }

                } catch (e: Exception) {
                    Log.e(TAG, "Exception -> ${e.message}")
                }
            }
        } else {

            // Offline: the last cached factor response is applied the same way as online, but
            // directly to mAllParamsList on the main thread.
            val responseString = preferenceManager.getStringPref("cached_factors")
            if (responseString.isNotEmpty()) {
                val jsonResponse = JSONObject(responseString)
                val array = jsonResponse.getJSONArray("data")
                if (array.length() > 0) {
                    for (i in 0 until array.length()) {
                        val jsonObject = array.getJSONObject(i)
                        if (jsonObject != null) {
                            val isFormulaApply = jsonObject.getInt("isformulapply")
                            val sensorId = jsonObject.getInt("sensorid")
                            val divisionFactor = jsonObject.getDouble("divisionValue")
                            if (isFormulaApply == 1) {

                                val param = mAllParamsList.find { it.sensorId == sensorId }
                                if (param != null) {
                                    val paramVal = param.value.toFloatOrNull() ?:  0.0f
                                    val decimalFormat = DecimalFormat("##.##", DecimalFormatSymbols(Locale.ROOT))
                                    param.value = decimalFormat.format(paramVal * divisionFactor)

                                    if (sensorId == 3) {
                                        val pm25Val = pm25!!.toFloatOrNull() ?:  0.0f
                                        pm25 = (pm25Val * divisionFactor).toInt().toString()
                                    }

                                    if (sensorId == 4) {
                                        val pm10Val = pm10!!.toFloatOrNull() ?:  0.0f
                                        pm10 = (pm10Val * divisionFactor).toInt().toString()
                                    }

                                    if (sensorId == 11) {
                                        param.value = decimalFormat.format(paramVal - 5)
                                    }

                                    if (sensorId == 12) {
                                        val humidity = paramVal + 20
                                        param.value = decimalFormat.format(if (humidity > 100) 100.0f else humidity)
                                    }
                                }
                            }
                        }
                    }
                }
            }


            // With no cache at all nothing is scaled, but ids 11 and 12 still get their -5 and +20
            // (capped at 100) offsets.
            if (responseString.isEmpty()) {
                for (param in mAllParamsList) {
                    val decimalFormat = DecimalFormat("##.##", DecimalFormatSymbols(Locale.ROOT))
                    val paramVal = param.value.toFloatOrNull() ?:  0.0f
                    if (param.sensorId == 11) {
                        param.value = decimalFormat.format(paramVal - 5)
                    }

                    if (param.sensorId == 12) {
                        val humidity = paramVal + 20
                        param.value = decimalFormat.format(if (humidity > 100) 100.0f else humidity)
                    }
                }
            }

            binding.txtPm25Portrait.text = HtmlCompat.fromHtml("PM<sub><small><small>2.5</small></small></sub>", HtmlCompat.FROM_HTML_MODE_LEGACY)
            binding.txtPm25ValuePortrait.text = pm25

            var color = ContextCompat.getColor(
                this@MainActivity,
                Helper.getColorCodeForParameter(
                    "PM2.5",
                    pm25 ?: "0"
                )
            )
            binding.txtPm25ValuePortrait.setTextColor(color)
            binding.txtPm25UnitPortrait.setTextColor(color)


            binding.txtPm10Portrait.text = HtmlCompat.fromHtml("PM<sub><small><small>10</small></small></sub>", HtmlCompat.FROM_HTML_MODE_LEGACY)
            binding.txtPm10ValuePortrait.text = pm10

            color = ContextCompat.getColor(
                this@MainActivity,
                Helper.getColorCodeForParameter(
                    "PM10",
                    pm10 ?: "0"
                )
            )
            binding.txtPm10ValuePortrait.setTextColor(color)
            binding.txtPm10UnitPortrait.setTextColor(color)

            /*Portrait gases recycler, scrolling disabled*/
            val layoutManager = object : LinearLayoutManager(this@MainActivity) {
                override fun canScrollVertically(): Boolean = false
            }
            binding.recyclerGases.layoutManager = layoutManager
            val portraitGasesList = ArrayList<Parameter>()
            mAllParamsList.forEach {
                if (it.name.equals("Carbon\nMonoxide", true) ||
                    it.name.equals("Sulfur\nDioxide", true) ||
                    it.name.equals("Nitrogen\nDioxide", true) ||
                    it.name.equals("Ozone", true) ||
                    it.name.equals("Hydrogen\nSulfide", true) ||
                    it.name.equals("Ammonia", true) ||
                    it.name.equals("Nitrogen\nOxide", true) ||
                    it.name.equals("Formaldehyde", true))
                    portraitGasesList.add(it)
            }

            val portraitGasesAdapter = PortraitThemeGasesAdapter(portraitGasesList, false, this)
            binding.recyclerGases.adapter = portraitGasesAdapter

            /*Portrait weather recycler, scrolling disabled*/
            val layoutManagerWeather = object : LinearLayoutManager(this@MainActivity) {
                override fun canScrollVertically(): Boolean = false
            }
            binding.recyclerWeather.layoutManager = layoutManagerWeather
            val portraitWeatherList = ArrayList<Parameter>()
            mAllParamsList.forEach {
                if (it.name.equals("Temperature", true) ||
                    it.name.equals("Humidity", true) ||
                    it.name.equals("Air\nPressure", true) ||
                    it.name.equals("Noise", true) ||
                    it.name.equals("Wind\nDirection", true) ||
                    it.name.equals("Wind\nSpeed", true) ||
                    it.name.equals("Rainfall", true) ||
                    it.name.equals("Lighting", true) ||
                    it.name.equals("Solar\nRadiation", true))
                    portraitWeatherList.add(it)
            }

            val portraitWeatherAdapter = PortraitThemeGasesAdapter(portraitWeatherList, true, this)
            binding.recyclerWeather.adapter = portraitWeatherAdapter


            // The CSV row is written even offline; the upload below runs only if a fresh check
            // finds a network.
            generateCSV(mAllParamsList)

            if (Helper.isNetworkAvailable(this)) {
                ioScope.launch {
                    var urlConnection: HttpsURLConnection? = null
                    try {
                        urlConnection = URL(Helper.sendSensorDataUrl).openConnection() as HttpsURLConnection
                        urlConnection.requestMethod = "POST"
                        urlConnection.doInput = true
                        urlConnection.doOutput = true

                        val sslcontext = SSLContext.getInstance("TLSv1.2")
                        sslcontext.init(null, null, null)
                        HttpsURLConnection.setDefaultSSLSocketFactory(Tls12SocketFactory(sslcontext.socketFactory))

                        val params = HashMap<String, String>()
                        params["jsonData"] = buildJsonRequestBody()

                        val os = urlConnection.outputStream
                        val writer = BufferedWriter(
                            OutputStreamWriter(os, "UTF-8")
                        )
                        writer.write(getPostDataString(params))
                        writer.flush()
                        writer.close()
                        os.close()
                        if (urlConnection.responseCode == 200) {
                            val responseString = urlConnection.inputStream.bufferedReader().use { it.readText() }
                            Log.e(TAG, responseString)
                        } else Log.e(TAG, "response not ok -> ${urlConnection.responseMessage}")


                    } catch (e: Exception) {
                        Log.e(TAG, "Exception -> ${e.message}")
                    } finally{
                        urlConnection?.disconnect()

                    }
                }
            }
        }
    }


    /*Make param String from hashMap data*/
    @Throws(UnsupportedEncodingException::class)
    fun getPostDataString(params: HashMap<String, String>): String {

        // Builds form-encoded text: each key and value is URL-encoded as UTF-8 and the pairs are
        // joined with "&", so {jsonData={"a":1}} becomes jsonData=%7B%22a%22%3A1%7D; HashMap order
        // is not fixed, which matters only when there are several keys.
        val result = StringBuilder()
        // Keeps the "&" separator out of the front of the first pair.
        var first = true
        for ((key, value) in params) {
            if (first) {
                first = false
            } else {
                result.append("&")
            }
            result.append(URLEncoder.encode(key, "UTF-8"))
            result.append("=")
            result.append(URLEncoder.encode(value, "UTF-8"))
        }

        return result.toString()
    }

    /**
     * Produces {serialNo, hwId, data}, where data is an array of [sensorId, value] pairs such as
     * [[3,42.0]]. Ids are looked up again by name, readings for which Helper.getSensorId returns 0
     * are left out, and values that don't parse as Double are sent as the integer 0. On a
     * JSONException, whatever was put before the failure is still returned.
     */
    fun buildJsonRequestBody(paramsList: ArrayList<Parameter> = mAllParamsList): String {
        val rootObject = JSONObject()

        try {
            rootObject.put("serialNo", Helper.macAddr)
            rootObject.put("hwId", 49)
            val dataArray = JSONArray()

            for (param in paramsList) {
                val sensorId = Helper.getSensorId(param.name)
                val sensorVal = param.value.toDoubleOrNull() ?: 0
                val sensorEntry = JSONArray()
                if (sensorId != 0) {
                    sensorEntry.put(sensorId)
                    sensorEntry.put(sensorVal)
                }

                if(sensorEntry.length() > 0) dataArray.put(sensorEntry)
            }

            rootObject.put("data", dataArray)

            Log.d("Json object", rootObject.toString())

        } catch (e: JSONException) {
            e.printStackTrace()
            Log.d("Json Data", getString(R.string.could_not_build_json))
        }

        return rootObject.toString()

    }

    /**
     * Appends one row per reply to SensorLog.csv in the first directory from getExternalFilesDirs,
     * and writes nothing when that directory is unavailable. The header is written only when the
     * file is created, so its columns follow the readings present in that first reply; later rows
     * are matched to it only by position, not by name. Writer errors propagate to the caller.
     */
    @Throws(IOException::class)
    private fun generateCSV(parametersList:ArrayList<Parameter>) {

        var parent: File? = null
        val dirs = ContextCompat.getExternalFilesDirs(this, null)
        if (dirs.isNotEmpty()) {
            parent = dirs[0]
        }

        if (parent != null) {

            val recordsList: MutableList<Array<String>> = ArrayList()

            // Timestamp pattern is day-month-year with 24-hour time, formatted with the US locale
            // so the digits don't depend on device settings.
            val currentTimeStamp = SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US)
            val currentDate = currentTimeStamp.format(Date())
            val file = File(parent, "SensorLog.csv")
            if (file.exists()) {
                // Append mode adds the new row to the end instead of truncating the file.
                val outputFile = FileWriter(file, true)
                val writer = CSVWriter(outputFile)

                val values: MutableList<String> = ArrayList()
                values.add(currentDate)

                for (param in parametersList) {
                    values.add(param.value)
                }

                recordsList.add(values.toTypedArray())
                writer.writeAll(recordsList)
                writer.close()

                Log.e(javaClass.simpleName, getString(R.string.csv_updated))

            } else {
                val outputFile = FileWriter(file)
                val writer = CSVWriter(outputFile)

                val header: MutableList<String> = ArrayList()
                header.add("Time")

                val values: MutableList<String> = ArrayList()
                values.add(currentDate)

                for (param in parametersList) {
                    // Line breaks in display names become spaces, so "Wind\nSpeed" becomes the
                    // column "Wind Speed (m/s)".
                    var paramName = param.name.replace("\n", " ", true)
                    var paramUnit = param.unit
                    // Units with special symbols are replaced with ASCII text for the header, and
                    // the PM names are matched with contains and reset to their plain form.
                    when {
                        paramName.contains("PM2.5") -> {
                            paramName = "PM2.5"
                            paramUnit = "ug/m3"
                        }
                        paramName.contains("PM10") -> {
                            paramName = "PM10"
                            paramUnit = "ug/m3"
                        }
                        paramName.equals("Temperature", true) -> {
                            paramUnit = "degree celcius"
                        }
                        paramName.equals("Wind Direction", true) -> {
                            paramUnit = "degrees"
                        }
                        paramName.equals("Solar Radiation", true) -> {
                            paramUnit = "w/m2"
                        }
                    }

                    header.add("$paramName ($paramUnit)")
                    values.add(param.value)

                }

                recordsList.add(header.toTypedArray())
                recordsList.add(values.toTypedArray())
                writer.writeAll(recordsList)
                writer.close()

                Log.e(javaClass.simpleName, getString(R.string.csv_created))

            }
        }
    }

    /**
     * Turns hex text into bytes, two digits per byte; an odd length fails the check with
     * IllegalStateException, and a non-hex digit throws NumberFormatException. Example: "0aff"
     * gives the bytes 10 and -1, since toByte keeps only the low 8 bits.
     */
    fun String.decodeHex(): ByteArray {
        check(length % 2 == 0) { "Must have an even length" }
        return chunked(2)
            .map { it.toInt(16).toByte() }
            .toByteArray()
    }

    /**
     * Each byte is formatted as two lowercase hex digits; %x formats a negative Byte as its
     * unsigned 8-bit value, so -1 gives "ff".
     */
    fun ByteArray.toHexString() = joinToString(separator = "") { "%02x".format(it) }
}
