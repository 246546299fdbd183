/*
 * Formats one byte as two lowercase hex digits, so -1 gives "ff".
 */
package com.selmeto.seveninchambient

object ByteToHexFormatter: (Byte) -> CharSequence {
    override fun invoke(byte: Byte): CharSequence {
        return String.format("%02x", byte)
    }

}
