/*
 * Declares a rotation reader that publishes the device pose as LiveData between onResume and
 * onPause. AutoRotation adds rotationState, which by default returns that same LiveData, and
 * AutoRotationImpl forwards every inherited member to the observer it wraps.
 */
package unnamed

import androidx.lifecycle.LiveData
import com.valtenia.android.streamdeck.ui.grid.GridLayoutManagerOrientation

/**
 * The device's pose as read from its rotation sensor; the same poses the grid follows.
 */
typealias ScreenRotation = GridLayoutManagerOrientation

/**
 * Reads the device's rotation while resumed.
 */
interface AutoRotationObserve {
    val liveData: LiveData<ScreenRotation>

    fun onPause()

    fun onResume()
}

typealias AutoRotationObserver = AutoRotationObserve

/**
 * The grid's rotation: the pose it turns its tiles to, read while the screen is resumed.
 */
interface AutoRotation : AutoRotationObserve {
    val rotationState: LiveData<GridLayoutManagerOrientation>
        get() = liveData
}

class AutoRotationImpl(observer: AutoRotationObserve) : AutoRotation, AutoRotationObserve by observer
