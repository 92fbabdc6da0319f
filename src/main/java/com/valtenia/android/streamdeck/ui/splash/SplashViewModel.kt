/*
 * After each resume of its view, waits 1.5 seconds in viewModelScope and then fires the one-off
 * state event that the splash activity listens for.
 */
package com.valtenia.android.streamdeck.ui.splash

import androidx.lifecycle.viewModelScope
import com.valtenia.android.streamdeck.ui.base.BaseViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.SingleLiveEvent

class SplashViewModel : BaseViewModel() {
    val state = SingleLiveEvent()

    override fun viewOnResume() {
        super.viewOnResume()

        // Signal the activity once the splash delay has passed
        viewModelScope.launch {
            // Every resume starts another timer, and the timer is cancelled if the view model is
            // cleared first.
            delay(1500)
            state.call()
        }
    }
}
