/*
 * Extension on MainActivity that POSTs buildJsonRequestBody's JSON to Helper.sendSensorDataUrl as
 * the jsonData parameter and logs the reply. The steps run in order: open the HTTPS connection,
 * install a TLS 1.2 socket factory as the process default, write the body, then check the status.
 * Any exception is only logged, and finally always disconnects. This does blocking network I/O,
 * which Android forbids on the main thread.
 */
package com.selmeto.seveninchambient

import android.util.Log
import com.selmeto.seveninchambient.utils.Helper
import com.selmeto.seveninchambient.utils.Tls12SocketFactory
import java.io.BufferedWriter
import java.io.InputStream
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.net.HttpURLConnection.HTTP_OK
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext

fun MainActivity.sendSensorData() {
    var urlConnection: HttpsURLConnection? = null
    try {

        val url = URL(Helper.sendSensorDataUrl)
        urlConnection = url.openConnection() as HttpsURLConnection
        urlConnection.requestMethod = "POST"
        urlConnection.doInput = true
        urlConnection.doOutput = true

        // init with three nulls uses the default key managers, trust managers and random source.
        val sc = SSLContext.getInstance("TLSv1.2")
        sc.init(null, null, null)
        // This changes the default for every HttpsURLConnection created after this call in the
        // process.
        HttpsURLConnection.setDefaultSSLSocketFactory(Tls12SocketFactory(sc.socketFactory))

        val params = HashMap<String, String>()
        params["jsonData"] = buildJsonRequestBody()
        val os: OutputStream = urlConnection.outputStream
        val writer = BufferedWriter(OutputStreamWriter(os, "UTF-8"))
        writer.write(getPostDataString(params))
        writer.flush()
        writer.close()
        os.close()

        // Reading responseCode completes the request. Any status other than 200, even 201, is
        // logged and returns early, and finally still disconnects.
        val responseCode = urlConnection.responseCode
        if (responseCode != HTTP_OK) {
            Log.e(TAG, "response not ok -> ${urlConnection.responseMessage}")
            return
        }

        val inputStream: InputStream = urlConnection.inputStream
        val responseString = inputStream.bufferedReader().use { it.readText() }
        // The body is read fully as text and only logged. Nothing is returned to the caller.
        Log.e(TAG, responseString)
    } catch (e: Exception) {
        Log.e(TAG, "Exception -> ${e.message}")
    } finally {
        urlConnection?.disconnect()
    }
}
