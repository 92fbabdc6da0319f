/*
 * Declares the button-image decoder together with its cleanup.
 */
package unnamed

import android.graphics.Bitmap

/**
 * Decodes a button image (an LZFSE archive of ARGB_8888 pixels) and caches it by its hash.
 */
interface ImageDecompressor {

    fun decodeImage(buffer: ByteArray, width: Int, height: Int, shaSum: String): Bitmap

    /**
     * Frees what the decoder holds, such as its cached images.
     */
    fun release()
}
