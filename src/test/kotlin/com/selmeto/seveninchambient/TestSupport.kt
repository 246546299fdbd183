package com.selmeto.seveninchambient

import android.app.Activity
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.opencsv.CSVReader
import java.io.File
import java.io.FileReader
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tp.xmaihh.serialport.SerialHelper

/** Commands the app wrote to the serial port since the device was set. */
val written = CopyOnWriteArrayList<ByteArray>()

/** Plays the sensor on the serial port: it records each command and answers with the next reply. */
fun answerWith(vararg replies: ByteArray) {
    written.clear()
    SerialHelper.device = { command -> written.add(command); replies[minOf(written.size, replies.size) - 1] }
}

/**
 * A sensor reply: header, CO, SO2, NO2, O3, H2S, NH3, PM2.5, PM10, temperature x100, humidity x100,
 * pressure x10, noise x10, wind speed x10, wind direction, 4-byte rainfall and lighting, solar
 * radiation, optional extra 2-byte fields (NO, TVOC), then two CRC bytes; cut to `fields` 2-byte
 * fields when given.
 */
fun reply(pm25: Int = 37, pm10: Int = 120, temp: Int = 2640, hum: Int = 7250, rain: Long = 120,
          extra: List<Int> = emptyList(), fields: Int? = null): ByteArray {
    val head = listOf(120, 40, 30, 20, 10, 100, pm25, pm10, temp, hum, 10012, 455, 32, 180)
    var hex = "060326" + head.joinToString("") { "%04X".format(it) } + "%08X%08X%04X".format(rain, 350, 600) +
        extra.joinToString("") { "%04X".format(it) }
    hex = if (fields == null) hex + "ABCD" else hex.substring(0, 6 + 4 * fields)
    return bytesOf(hex)
}

fun bytesOf(hex: String): ByteArray = hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray()

/** Runs the main looper (and its clock) while the app's own threads work, until done() holds. */
fun awaitMain(done: () -> Boolean) {
    repeat(500) {
        if (done()) return
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }
    throw AssertionError("the app did not get there in time")
}

/** The rows of the CSV log the app writes. */
fun Activity.csv(): List<Array<String>> =
    CSVReader(FileReader(File(getExternalFilesDir(null), "SensorLog.csv"))).use { it.readAll() }

fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

/** The rows a list shows: label, value and unit of each. */
fun Activity.rows(id: Int): List<List<String>> {
    val recycler = findViewById<RecyclerView>(id)
    return (0 until recycler.childCount).map { i ->
        val row = recycler.getChildAt(i)
        listOf(R.id.txt_gas, R.id.txt_gas_value, R.id.txt_gas_unit).map { row.findViewById<TextView>(it).text.toString() }
    }
}

/** Robolectric starts with a connected network; the offline tests take it away. */
fun goOffline() {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
}
