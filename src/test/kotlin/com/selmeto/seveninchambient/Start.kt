package com.selmeto.seveninchambient

import android.graphics.Bitmap
import android.graphics.Canvas
import example.sensors.SensorServer
import java.io.File
import org.json.JSONArray
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import tp.xmaihh.serialport.SerialHelper

/**
 * The start: does the host's part and no more. It serves the sensor server replacement, plays the
 * sensor with the reply given as -Dreply=HEX (or a default one), starts the app as Android would,
 * lets one polling cycle run and prints what the screen shows. Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {

    @Test
    fun run() {
        val factors = JSONArray("""[{"sensorid": 3, "isformulapply": 1, "divisionValue": 1.1},
            {"sensorid": 11, "isformulapply": 1, "divisionValue": 1.0}, {"sensorid": 12, "isformulapply": 1, "divisionValue": 1.0}]""")
        val server = SensorServer(factors).start()
        // A -Dreply hex string becomes bytes two characters at a time; without it the default
        // reply() frame is used (PM2.5 37, PM10 120).
        val sensorReply = System.getProperty("reply")?.let(::bytesOf) ?: reply()
        // With one reply, every command gets it: index minOf(n, 1) - 1 is always 0.
        answerWith(sensorReply)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // Throws AssertionError after 500 polling rounds without both conditions holding.
        awaitMain { server.received.isNotEmpty() && activity.text(R.id.txt_pm25_value_portrait).isNotEmpty() }

        println("Reply: " + sensorReply.joinToString("") { "%02X".format(it) })
        for ((label, value, unit) in listOf(
            Triple(R.id.txt_pm25_portrait, R.id.txt_pm25_value_portrait, R.id.txt_pm25_unit_portrait),
            Triple(R.id.txt_pm10_portrait, R.id.txt_pm10_value_portrait, R.id.txt_pm10_unit_portrait))) {
            println("${activity.text(label)}: ${activity.text(value)} ${activity.text(unit)}")
        }
        println("Gases:")
        activity.rows(R.id.recycler_gases).forEach { println("  ${it[0]}: ${it[1]} ${it[2]}".trimEnd()) }
        println("Weather:")
        // Weather labels may span lines, so newlines become spaces to keep one row per line.
        activity.rows(R.id.recycler_weather).forEach { println("  ${it[0].replace('\n', ' ')}: ${it[1]} ${it[2]}") }
        println("CSV log: " + File(activity.getExternalFilesDir(null), "SensorLog.csv"))
        server.received.forEach { println("Server received: $it") }

        val root = activity.window.decorView
        // Bitmap.createBitmap rejects a zero size, so this relies on setup() having laid out the
        // decor view.
        val screen = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(screen))
        val png = File("target/screen.png").absoluteFile
        png.outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen picture: $png")

        controller.pause()
        server.stop()
        // device is a JVM-wide static, so a later test would otherwise still be answered with this
        // reply.
        SerialHelper.device = null
        Thread.setDefaultUncaughtExceptionHandler(null)
    }
}
