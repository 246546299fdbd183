/*
 * Shows the device's Helper.macAddr as a QR code with the address in uppercase beneath it. A close
 * button finishes the activity. onCreate inflates the view binding, styles the status bar and
 * calls init. The code and label are drawn only when macAddr is non-null, while the close listener
 * is set in either case.
 */
package com.selmeto.seveninchambient

import android.os.Bundle
import androidmads.library.qrgenearator.QRGContents
import androidmads.library.qrgenearator.QRGEncoder
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.selmeto.seveninchambient.databinding.ActivityQrcodeBinding
import com.selmeto.seveninchambient.utils.Helper

class QRCodeActivity : AppCompatActivity() {

    private lateinit var binding: ActivityQrcodeBinding
    private lateinit var qrEncoder: QRGEncoder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityQrcodeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        Helper.setStatusBar(this)
        init()
    }

    private fun init() {
        if (Helper.macAddr != null) {
            generateQRCode()
            // Only the label is uppercased. The QR code encodes macAddr exactly as stored.
            binding.txtDeviceId.text = Helper.macAddr?.uppercase()
        }

        setListeners()
    }

    private fun setListeners() {
        binding.imgClose.setOnClickListener {
            finish()
        }
    }

    private fun generateQRCode() {
        if (Helper.macAddr != null) {
            // The image size is the _100sdp dimension in pixels, truncated to Int. The data bundle
            // argument is null.
            qrEncoder = QRGEncoder(
                Helper.macAddr, null, QRGContents.Type.TEXT, resources.getDimension(
                    com.intuit.sdp.R.dimen._100sdp
                ).toInt()
            )
            // The encoder's "white" background gets the app's secondary background color and its
            // "black" modules get white, giving light modules on the app background.
            qrEncoder.colorWhite = ContextCompat.getColor(this, R.color.app_background_secondary)
            qrEncoder.colorBlack = ContextCompat.getColor(this, R.color.white)

            val bitmap = qrEncoder.getBitmap(0)
            binding.imgQrCode.setImageBitmap(bitmap)
        }
    }
}
