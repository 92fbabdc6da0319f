// Stand-in for ML Kit's barcode scanning (ML Kit runs only on Android's native libraries): ZXing finds the QR codes.
package com.google.mlkit.vision.barcode

import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

object BarcodeScanning {
    @JvmStatic
    fun getClient(options: BarcodeScannerOptions) = BarcodeScanner(options)
}

class BarcodeScannerOptions private constructor(internal val formats: Int) {
    class Builder {
        private var formats = Barcode.FORMAT_ALL_FORMATS

        fun setBarcodeFormats(format: Int, vararg moreFormats: Int) = apply {
            formats = moreFormats.fold(format) { all, more -> all or more }
        }

        fun build() = BarcodeScannerOptions(formats)
    }
}

class BarcodeScanner internal constructor(private val options: BarcodeScannerOptions) {

    /**
     * Finds the QR code of the image, if the options ask for QR codes; an image without one gives
     * an empty list, as ML Kit does.
     */
    fun process(image: InputImage): Task<List<Barcode>> = Task.of {
        // Only QR codes are ever found, even with FORMAT_ALL_FORMATS; ML Kit also reads the other
        // formats.
        if (options.formats and Barcode.FORMAT_QR_CODE == 0) return@of emptyList()
        val source = PlanarYUVLuminanceSource(
            image.luminance, image.width, image.height, 0, 0, image.width, image.height, false
        )
        try {
            val result = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source)), mapOf(DecodeHintType.TRY_HARDER to true))
            // At most one code per image, where ML Kit can return several.
            listOf(Barcode(result.text))
        } catch (e: ReaderException) {
            emptyList()
        }
    }
}
