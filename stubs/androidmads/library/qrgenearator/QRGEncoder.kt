// Replacement for the QR generator library's QRGEncoder (no registry here serves it): encodes the
// text as a QR code with ZXing and draws it into a bitmap of the given size in two colours.
package androidmads.library.qrgenearator

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

class QRGEncoder(private val data: String?, bundle: Bundle?, type: String, private val dimension: Int) {

    var colorWhite = Color.WHITE
    var colorBlack = Color.BLACK

    fun getBitmap(margin: Int): Bitmap {
        val matrix = QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, dimension, dimension,
            mapOf(EncodeHintType.MARGIN to margin))
        val width = matrix.width
        val pixels = IntArray(width * matrix.height) { if (matrix[it % width, it / width]) colorBlack else colorWhite }
        return Bitmap.createBitmap(pixels, width, matrix.height, Bitmap.Config.ARGB_8888)
    }
}
