// Stand-in for the camera's sensor (the camera is a device): what it sees is the picture file that a setting names.
package androidx.camera.core

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color

internal object CameraPicture {

    /**
     * The system property naming the picture file; without it (or with an unreadable file) the camera
     * sees nothing and delivers no frames.
     */
    const val SETTING = "camera.picture"

    class Frame(val width: Int, val height: Int, val luminance: ByteArray)

    fun bitmap(): Bitmap? = System.getProperty(SETTING)?.takeIf { it.isNotEmpty() }?.let { BitmapFactory.decodeFile(it) }

    fun frame(): Frame? = bitmap()?.let { bitmap ->
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        Frame(bitmap.width, bitmap.height, ByteArray(pixels.size) { i ->
            val pixel = pixels[i]
            ((Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000).toByte()
        })
    }
}
