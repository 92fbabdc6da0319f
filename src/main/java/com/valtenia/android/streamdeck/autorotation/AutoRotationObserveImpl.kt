/*
 * Publishes the device's physical rotation, computed from raw orientation-sensor degrees, as a
 * LiveData of ScreenRotation. It implements AutoRotationObserve by exposing itself as the
 * LiveData. The owner must call onResume to create or re-enable the sensor listener, and onPause
 * to disable it. The listener is created on the first resume and reused after that. On each sensor
 * event it first works out whether the device is naturally portrait or naturally landscape, then
 * maps the degrees into one of four quadrants, using a different mapping for each case. A value is
 * posted only when it differs from the current one, so observers see real changes only.
 */
package com.valtenia.android.streamdeck.autorotation

import android.content.Context
import android.content.res.Configuration
import android.view.OrientationEventListener
import android.view.Surface
import android.view.WindowManager
import androidx.lifecycle.LiveData
import unnamed.AutoRotationObserve
import unnamed.ScreenRotation

/**
 * rotation sets the initial value that the LiveData holds before any sensor event arrives.
 */
class AutoRotationObserveImpl(private val context: Context, rotation: ScreenRotation? = null) : LiveData<ScreenRotation>(rotation), AutoRotationObserve {

    /**
     * Null until the first onResume, then kept, so each pause and resume toggles the same
     * listener.
     */
    private var orientationListener: OrientationEventListener? = null

    /**
     * Returns the object itself, so observers subscribe directly to this LiveData.
     */
    override val liveData: LiveData<ScreenRotation>
        get() = this

    /**
     * When Activity pauses, we should turn off OrientationEventListener
     */
    override fun onPause() {
        orientationListener?.disable()
    }

    /**
     * When Activity resumes, we should turn on OrientationEventListener
     * in order to receive sensor events as soon as they are available
     */
    override fun onResume() {
        // This guard makes repeated resumes reuse the one listener instead of registering new
        // ones.
        if (orientationListener == null) {
            orientationListener = object : OrientationEventListener(context) {
                // degrees is 0 to 359, or OrientationEventListener.ORIENTATION_UNKNOWN (-1) when
                // the device lies flat; -1 matches no branch below, so the last published rotation
                // is kept.
                override fun onOrientationChanged(degrees: Int) {
                    // The natural orientation is recomputed on every event, so it follows
                    // configuration changes.
                    when (computeNaturalOrientation()) {
                        Configuration.ORIENTATION_PORTRAIT -> {
                            degrees.let {
                                // The ranges share their endpoints, and `when` takes the first
                                // match. So 60 and 120 give LANDSCAPE_90, and 240 and 300 give
                                // LANDSCAPE_270. For example, 90 gives LANDSCAPE_90, 10 or 350
                                // gives PORTRAIT, and 180 gives PORTRAIT_180.
                                when {
                                    it in (60..120) -> {
                                        this@AutoRotationObserveImpl.setRotationIfChanged(ScreenRotation.LANDSCAPE_90)
                                    }
                                    it in (240..300) -> {
                                        this@AutoRotationObserveImpl.setRotationIfChanged(ScreenRotation.LANDSCAPE_270)
                                    }
                                    it in (300..360) || it in (0..60) -> {
                                        this@AutoRotationObserveImpl.setRotationIfChanged(ScreenRotation.PORTRAIT)
                                    }
                                    it in (120..240) -> {
                                        this@AutoRotationObserveImpl.setRotationIfChanged(ScreenRotation.PORTRAIT_180)
                                    }
                                }
                            }
                        }
                        else -> {
                            // A naturally landscape device uses a mapping shifted by a quarter
                            // turn: 90 gives PORTRAIT, 270 gives PORTRAIT_180, near 0 gives
                            // LANDSCAPE_270 and near 180 gives LANDSCAPE_90. The endpoints resolve
                            // the same way as above.
                            degrees.let {
                                when {
                                    it in (60..120) -> {
                                        this@AutoRotationObserveImpl.setRotationIfChanged(ScreenRotation.PORTRAIT)
                                    }
                                    it in (240..300) -> {
                                        this@AutoRotationObserveImpl.setRotationIfChanged(ScreenRotation.PORTRAIT_180)
                                    }
                                    it in (300..360) || it in (0..60) -> {
                                        this@AutoRotationObserveImpl.setRotationIfChanged(ScreenRotation.LANDSCAPE_270)
                                    }
                                    it in (120..240) -> {
                                        this@AutoRotationObserveImpl.setRotationIfChanged(ScreenRotation.LANDSCAPE_90)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // This runs on every resume, so it also re-enables a listener that onPause disabled.
        orientationListener?.enable()
    }

    /**
     * Returns the device's natural orientation as a Configuration.ORIENTATION_* value.
     */
    private fun computeNaturalOrientation(): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val orientation = context.resources.configuration.orientation
        val rotation = wm.defaultDisplay.rotation
        // A display at ROTATION_0 or ROTATION_180 that shows landscape, or at ROTATION_90 or
        // ROTATION_270 that shows portrait, belongs to a naturally landscape device. For example,
        // a tablet at ROTATION_0 showing landscape gives LANDSCAPE, and a phone at ROTATION_90
        // showing landscape gives PORTRAIT. Every other combination falls to PORTRAIT.
        return when {
            ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && orientation == Configuration.ORIENTATION_LANDSCAPE) ||
                    ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && orientation == Configuration.ORIENTATION_PORTRAIT) -> {
                Configuration.ORIENTATION_LANDSCAPE
            }
            else -> {
                Configuration.ORIENTATION_PORTRAIT
            }
        }
    }

    /**
     * Skipping an equal value stops observers from being notified again with the current rotation.
     */
    private fun setRotationIfChanged(newRotation: ScreenRotation) {
        if (this.value != newRotation) {
            this.value = newRotation
        }
    }

}
