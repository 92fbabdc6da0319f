package com.valtenia.android.streamdeck.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import org.koin.core.KoinComponent

/**
 * Base Fragment that initialize view and view model. Also provides method to add view model
 * to fragment lifecycle observers and create views
 */

@Suppress("RedundantOverride")
abstract class BaseFragment(
    @LayoutRes
    private val layoutId: Int
) : Fragment(), KoinComponent, CoroutineScope by MainScope() {


    abstract val viewModel: BaseViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lifecycle.addObserver(viewModel)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With attachToRoot false, inflate returns the inflated root, so the non-null assertion
        // holds; the container only supplies layout params.
        return inflater.inflate(layoutId, container, false)!!
    }
}
