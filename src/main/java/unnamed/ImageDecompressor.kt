package unnamed

import android.graphics.Bitmap
import android.util.LruCache

/**
 * Decodes a button image (an LZFSE archive of ARGB_8888 pixels) and caches it by its hash.
 */
interface ImageDecompressor {

    fun decodeImage(buffer: ByteArray, width: Int, height: Int, shaSum: String): Bitmap

    fun release()
}

typealias MemoryCache<K, V> = LruCache<K, V>
