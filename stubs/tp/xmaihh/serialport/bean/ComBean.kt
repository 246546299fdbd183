// Stand-in for the serial port library's ComBean: one chunk of bytes read from the port.
package tp.xmaihh.serialport.bean

class ComBean(val bRec: ByteArray)
