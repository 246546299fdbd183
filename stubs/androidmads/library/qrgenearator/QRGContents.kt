// Replacement for the QR generator library's QRGContents (no registry here serves it).
package androidmads.library.qrgenearator

object QRGContents {
    object Type {
        const val TEXT = "TEXT_TYPE"
    }
}
