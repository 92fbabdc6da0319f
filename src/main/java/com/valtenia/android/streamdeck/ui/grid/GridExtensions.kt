/*
 * Two helpers for the grid screen that share no state: a navigation guard that acts only from an
 * expected destination, and a keyboard hider that needs an activity context.
 */
package com.valtenia.android.streamdeck.ui.grid

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.annotation.IdRes
import androidx.navigation.NavController
import androidx.navigation.NavDirections

/**
 * Navigates only while [currentDestinationId] is still the current destination, so a second event
 * arriving before the first navigation finished does not navigate twice; [onNavigated] runs after.
 */
fun NavController.safeNavigate(
    @IdRes currentDestinationId: Int,
    directions: NavDirections,
    onNavigated: () -> Unit = {}
) {
    // With no current destination the check fails too, so neither navigate nor onNavigated runs.
    if (currentDestination?.id == currentDestinationId) {
        navigate(directions)
        onNavigated()
    }
}

/**
 * Hides the soft keyboard of the activity this context belongs to, so it never covers the tiles.
 */
fun Context.hide() {
    // A context that is not an Activity, such as the application context, returns without doing
    // anything.
    val activity = this as? Activity ?: return
    // With nothing focused, the decor view still supplies the window token that the input method
    // manager needs.
    val focus = activity.currentFocus ?: activity.window.decorView
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(focus.windowToken, 0)
}
