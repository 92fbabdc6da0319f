/*
 * Shows the splash layout until SplashViewModel fires its state event, then opens AppActivity and
 * finishes itself so that back navigation skips the splash.
 */
package com.valtenia.android.streamdeck.ui.splash

import android.os.Bundle
import com.valtenia.android.streamdeck.R
import com.valtenia.android.streamdeck.ui.app.AppActivity
import com.valtenia.android.streamdeck.ui.base.BaseActivity
import unnamed.viewModel

class SplashActivity : BaseActivity() {

    override val layoutId: Int = R.layout.activity_splash

    override val viewModel by viewModel<SplashViewModel>()

    private fun observeSplashState() {
        // Any emission, whatever its value, triggers the switch to AppActivity.
        viewModel.state.observe(this) {
            startActivity(AppActivity.createIntent(this))
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The observer is registered in onCreate so that it is active before the view model's
        // timer can fire.
        observeSplashState()
    }

}
