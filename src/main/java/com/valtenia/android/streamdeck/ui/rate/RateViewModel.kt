/*
 * Holds the single action the rate dialog needs, which is persisting through SharedDataRepo that
 * the rate prompt is off.
 */
package com.valtenia.android.streamdeck.ui.rate

import com.valtenia.android.streamdeck.ui.base.BaseViewModel
import unnamed.SharedDataRepo

class RateViewModel(
    private val sharedDataRepo: SharedDataRepo
) : BaseViewModel() {
    fun disableRatePrompt() {
        sharedDataRepo.setRatePromptEnabled(false)
    }
}
