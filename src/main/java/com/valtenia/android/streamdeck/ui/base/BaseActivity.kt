package com.valtenia.android.streamdeck.ui.base

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity

/**
 * Base Activity that initialize view and view model. Also provides method to add view model
 * to activity lifecycle observers
 */

@Suppress("RedundantOverride")
abstract class BaseActivity : AppCompatActivity() {

    abstract val viewModel: BaseViewModel

    @get:LayoutRes
    abstract val layoutId: Int

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout is set before the view model is passed on, so a subclass's layoutId and
        // viewModel must both be usable once onCreate runs.
        setContentView(layoutId)
        lifecycle.addObserver(viewModel)
    }
}
