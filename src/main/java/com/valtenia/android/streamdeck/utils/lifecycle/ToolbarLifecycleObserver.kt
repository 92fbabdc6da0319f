/*
 * Collects one screen's toolbar settings and pushes them to the activity's toolbar host when the
 * observed lifecycle reaches ON_START. Nothing happens when the activity is null or is not an
 * OrientationController. A field changed while the screen is started takes effect only at the next
 * start.
 */
package com.valtenia.android.streamdeck.utils.lifecycle

import android.app.Activity
import android.graphics.drawable.Drawable
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import unnamed.OrientationController

/**
 * A screen's toolbar settings, applied to the activity's toolbar each time the screen starts. What the
 * screen leaves unset stays as it is.
 */
class ToolbarLifecycleObserver(private val activity: Activity?) : LifecycleObserver {

    var title: String? = null
    var isVisible: Boolean? = null
    var isBackButtonVisible: Boolean? = null
    /**
     * Has no setter method of its own, so it is set through the property.
     */
    var isMenuButtonVisible: Boolean? = null
    var backButtonIcon: Drawable? = null
    var backClickListener: (() -> Unit)? = null

    /**
     * Renamed on the JVM because the title property's setter already compiles to setTitle(String).
     */
    @JvmName("updateTitle")
    fun setTitle(title: String?) {
        this.title = title
    }

    fun setNavigationTitle(title: String?) = setTitle(title)

    fun setToolbarVisible(visible: Boolean) {
        isVisible = visible
    }

    fun setShowToolbar(show: Boolean) = setToolbarVisible(show)

    fun setBackButtonVisible(visible: Boolean) {
        isBackButtonVisible = visible
    }

    fun setShowBackButton(show: Boolean) = setBackButtonVisible(show)

    fun setShowHomeButton(show: Boolean) = setBackButtonVisible(show)

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        val toolbar = (activity as? OrientationController)?.getToolbarHost() ?: return
        // Each null field is skipped, which leaves whatever an earlier screen put on the toolbar.
        title?.let { toolbar.setTitle(it) }
        isVisible?.let { if (it) toolbar.show() else toolbar.hide() }
        isBackButtonVisible?.let { toolbar.setLeftIconVisibility(it) }
        isMenuButtonVisible?.let { toolbar.setRightIconVisibility(it) }
        backButtonIcon?.let { toolbar.setLeftIconDrawable(it) }
        // The listener is captured here, so a later change to backClickListener reaches the
        // toolbar only at the next start.
        backClickListener?.let { listener -> toolbar.setOnLeftIconClickListener { listener() } }
    }

    // The back icon goes back to plain back navigation once the screen that set its own action stops.
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        // Screens without a custom back action never replaced the click listener, so it is left
        // untouched for them.
        if (backClickListener != null && activity is OrientationController) {
            activity.getToolbarHost().setOnLeftIconClickListener { activity.onBackPressed() }
        }
    }
}
