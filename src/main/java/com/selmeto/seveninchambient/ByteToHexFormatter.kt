package com.selmeto.seveninchambient

/**
 * Gives two lowercase hex digits per byte, for example 10 -> "0a" and -1 -> "ff".
 */
object ByteToHexFormatter: (Byte) -> CharSequence {
    override fun invoke(p1: Byte): CharSequence {
        return String.format("%02x", p1)
    }

}
