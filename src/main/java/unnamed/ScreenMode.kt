/*
 * Carries screen mode and orientation requests to the window through LiveData.
 * ScreenOrientationLiveData holds the latest OrientationState, and a window implementing
 * LiveDataObserver turns each state into lockLandscape or lockPortrait. SwitchFullScreenLiveData
 * wraps each mode in a OneShot, and ScreenModeObserver passes it to a ScreenModeListener only
 * while it has not been taken. ToolbarView lists the toolbar calls that
 * OrientationController.getToolbarHost gives screens.
 */
package unnamed

import android.graphics.drawable.Drawable
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

enum class ScreenMode {
    FULL_SCREEN,
    NOT_FULL_SCREEN
}

enum class OrientationState {
    LANDSCAPE,
    PORTRAIT
}

interface ScreenModeListener {
    fun onScreenModeChanged(mode: ScreenMode)
}

/**
 * The window that screens turn and whose toolbar they configure.
 */
interface OrientationController {
    fun getToolbarHost(): ToolbarHost
    fun lockLandscape()
    fun lockPortrait()
}

/**
 * Turns the window as each orientation state arrives.
 */
interface LiveDataObserver : Observer<OrientationState>, OrientationController {
    /**
     * The when covers both enum values, so every state locks the window one way; a new
     * OrientationState value stops this compiling until it is handled here.
     */
    override fun onChanged(state: OrientationState) = when (state) {
        OrientationState.LANDSCAPE -> lockLandscape()
        OrientationState.PORTRAIT -> lockPortrait()
    }
}

/**
 * Hands each screen mode to the listener once, so a re-created window does not apply it again.
 */
class ScreenModeObserver(private val listener: ScreenModeListener) : Observer<OneShot<ScreenMode>> {
    override fun onChanged(mode: OneShot<ScreenMode>) {
        // When takeOnce gives null the mode is dropped and the listener is not called.
        mode.takeOnce()?.let { listener.onScreenModeChanged(it) }
    }
}

class ScreenOrientationLiveData : MutableLiveData<OrientationState>() {
    fun lockLandscape() {
        // LiveData's value must be set on the main thread, and observers are called again even
        // when the same state is set twice in a row.
        value = OrientationState.LANDSCAPE
    }

    fun lockPortrait() {
        value = OrientationState.PORTRAIT
    }

    // A locked screen stays in portrait.
    fun applyOrientationFlag(flag: Boolean) = if (flag) lockPortrait() else lockLandscape()
}

class SwitchFullScreenLiveData : MutableLiveData<OneShot<ScreenMode>>() {
    fun onScreenModeChanged(mode: ScreenMode) {
        // Each call wraps the mode in a new OneShot, so setting the same mode twice delivers it
        // twice.
        value = OneShot(mode)
    }
}

interface ToolbarView {
    fun setTitle(title: String?)
    fun setLeftIconDrawable(resource: Drawable?)
    fun setRightIconDrawable(resource: Drawable?)
    fun setOnLeftIconClickListener(block: Producer<Unit>)
    fun setLeftIconVisibility(isVisible: Boolean)
    fun setOnRightIconClickListener(block: Producer<Unit>)
    fun setRightIconVisibility(isVisible: Boolean)
    fun show()
    fun hide()
}

typealias ToolbarHost = ToolbarView
