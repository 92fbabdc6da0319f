// Stand-in for ML Kit's Barcode (ML Kit runs only on Android's native libraries): a code found in a frame.
package com.google.mlkit.vision.barcode

/**
 * Only rawValue is kept, unlike ML Kit's Barcode.
 */
class Barcode internal constructor(val rawValue: String?) {
    companion object {
        const val FORMAT_ALL_FORMATS = 0xFFFF
        const val FORMAT_QR_CODE = 256
    }
}
