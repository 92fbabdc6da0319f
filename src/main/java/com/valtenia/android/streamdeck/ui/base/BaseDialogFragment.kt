package com.valtenia.android.streamdeck.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import org.koin.core.KoinComponent

/**
 * Base DialogFragment that initialize view and view model. Also provides method to add view model
 * to fragment lifecycle observers and create views
 */

@Suppress("RedundantOverride")
abstract class BaseDialogFragment(
    @LayoutRes
    private val layout: Int
) : DialogFragment(), KoinComponent {


    abstract val viewModel: BaseViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lifecycle.addObserver(viewModel)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view itself;
        // attaching it here as well would give the view two parents.
        return inflater.inflate(layout, container, false)
    }
}
