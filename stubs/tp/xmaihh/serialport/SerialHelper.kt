// Stand-in for the serial port library's SerialHelper. There is no UART here: the device on the
// other end of the port is the replaceable function `device`, from the bytes written to the bytes
// it answers (or null for no answer). With no device set, nothing answers.
package tp.xmaihh.serialport

import tp.xmaihh.serialport.bean.ComBean

abstract class SerialHelper(val port: String, val baudRate: Int) {

    var isOpen = false
        private set

    fun open() {
        isOpen = true
    }

    fun close() {
        isOpen = false
    }

    /** Writes to an open port; the device's answer arrives on a reading thread of its own. */
    fun send(bOutArray: ByteArray) {
        if (!isOpen) return
        val answer = device?.invoke(bOutArray) ?: return
        Thread { onDataReceived(ComBean(answer)) }.start()
    }

    protected abstract fun onDataReceived(comBean: ComBean?)

    companion object {
        @JvmStatic
        @Volatile
        var device: ((ByteArray) -> ByteArray?)? = null
    }
}
