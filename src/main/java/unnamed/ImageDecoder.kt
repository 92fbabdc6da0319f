/*
 * Decodes part of a byte array into a Bitmap; the default hash is sha1Hex of the whole array, not
 * only the range.
 */
package unnamed

import android.graphics.Bitmap

interface ImageDecoder {
    fun decompress(iicbData: ByteArray, inOffset: Int, length: Int, hash: String = iicbData.sha1Hex()): Bitmap

    fun release()
}
