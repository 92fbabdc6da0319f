// Stand-in for ML Kit's InputImage (ML Kit runs only on Android's native libraries): the luminance of a camera frame.
package com.google.mlkit.vision.common

import android.media.Image

class InputImage private constructor(
    internal val width: Int,
    internal val height: Int,
    internal val luminance: ByteArray
) {
    companion object {
        /**
         * Copies the frame's first plane, which holds its luminance in every YUV and grey format.
         */
        @Suppress("UNUSED_PARAMETER")
        @JvmStatic
        fun fromMediaImage(image: Image, rotationDegrees: Int): InputImage {
            // rotationDegrees is ignored, so codes are read in the frame's own orientation; ML Kit
            // rotates the image by it.
            val plane = image.planes[0]
            val buffer = plane.buffer
            val luminance = ByteArray(image.width * image.height)
            for (y in 0 until image.height) {
                for (x in 0 until image.width) {
                    luminance[y * image.width + x] = buffer.get(y * plane.rowStride + x * plane.pixelStride)
                }
            }
            return InputImage(image.width, image.height, luminance)
        }
    }
}
