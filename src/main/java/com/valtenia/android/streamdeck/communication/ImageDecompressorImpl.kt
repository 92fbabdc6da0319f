/*
 * Turns compressed pixel data into ARGB_8888 bitmaps through the native decode function, caching
 * the results by shaSum in an LRU cache sized in bytes. Every call shares the two direct buffers,
 * which are cleared after each decode.
 */
package com.valtenia.android.streamdeck.communication

import android.graphics.Bitmap
import android.util.LruCache
import java.nio.ByteBuffer
import unnamed.ImageDecompressor
import unnamed.Logger

class ImageDecompressorImpl : ImageDecompressor {

    /**
     * sizeOf returns bytes, so maxSize is a byte budget. For example, a 72x72 ARGB_8888 bitmap
     * counts as 72*72*4 = 20,736 bytes.
     */
    class BitmapLruCache(maxSize: Int) : LruCache<String, Bitmap>(maxSize) {
        override fun sizeOf(key: String, value: Bitmap) =
            value.byteCount
    }

    private val destinationBuffer: ByteBuffer =
        ByteBuffer.allocateDirect(500_000)

    private val sourceBuffer: ByteBuffer =
        ByteBuffer.allocateDirect(200_000)

    /**
     * The cache gets a quarter of the maximum heap; with a 256 MB heap that is 64 MB.
     */
    private val bitmapCache: LruCache<String, Bitmap> =
        BitmapLruCache((Runtime.getRuntime().maxMemory() / 4).toInt())

    override fun release() {
        bitmapCache.evictAll()
    }

    override fun decodeImage(buffer: ByteArray, width: Int, height: Int, shaSum: String): Bitmap {
        val image = bitmapCache.get(shaSum)
        // On a cache hit, buffer, width and height are ignored and no decoding happens.
        return image ?: decodeToBitmap(buffer, width, height, shaSum)
    }

    private fun decodeToBitmap(buffer: ByteArray, width: Int, height: Int, shaSum: String): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        try {
            // On any failure, for example empty input or a buffer over 200,000 bytes making put
            // overflow, the error is logged and a blank bitmap is returned. That bitmap is not
            // cached, so the same shaSum is decoded again next time.
            check(buffer.isNotEmpty()) { "Empty LZFSE archive" }
            sourceBuffer.put(buffer)
            decode(sourceBuffer, destinationBuffer)
            bitmap.copyPixelsFromBuffer(destinationBuffer)
            bitmapCache.put(shaSum, bitmap)
        } catch (e: Exception) {
            Logger.log("Bad IO in LZFSE archive: ${e.message}")
        } finally {
            // Clearing resets the buffer positions to zero, so the next call writes from the
            // start.
            destinationBuffer.clear()
            sourceBuffer.clear()
        }
        return bitmap
    }

    private external fun decode(inBuffer: ByteBuffer, outBuffer: ByteBuffer)
}
