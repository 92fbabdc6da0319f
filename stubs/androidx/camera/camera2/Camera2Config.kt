// Stand-in for CameraX's Camera2 configuration (the camera is a device): the stand-in camera's default settings.
package androidx.camera.camera2

import androidx.camera.core.CameraXConfig

object Camera2Config {
    /**
     * Gives an empty config, while CameraX's default config names the Camera2 implementation.
     */
    @JvmStatic
    fun defaultConfig() = CameraXConfig()
}
