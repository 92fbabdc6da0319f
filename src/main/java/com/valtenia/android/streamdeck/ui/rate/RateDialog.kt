/*
 * Shows a prompt asking the user to rate the app. Tapping the rate area turns the prompt off
 * through RateViewModel, opens the app's store listing, then pops the dialog off the navigation
 * back stack. Tapping "no" only pops it. onCreateView wires both handlers onto the inflated
 * layout.
 */
package com.valtenia.android.streamdeck.ui.rate

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valtenia.android.streamdeck.R
import com.valtenia.android.streamdeck.ui.base.BaseDialogFragment
import unnamed.findNavController
import unnamed.viewModel

class RateDialog : BaseDialogFragment(2131492909) {

    override val viewModel by viewModel<RateViewModel>()

    fun onRateClick(view: View) {
        // The prompt is disabled before the store is opened, so the setting is saved even if
        // starting the store activity throws.
        viewModel.disableRatePrompt()
        openStore()
        findNavController().popBackStack()
    }

    fun onNoClick(view: View) {
        // Declining leaves the stored prompt setting unchanged.
        findNavController().popBackStack()
    }

    private fun openStore() {
        try {
            // The market scheme is handled by an installed store app, and the id comes from the
            // running package's name, so the link follows whatever id the build is installed
            // under.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + requireContext().packageName)))
        } catch (anfe: ActivityNotFoundException) {
            // No store app installed, open the store page in a browser instead
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + requireContext().packageName)))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val content = super.onCreateView(inflater, container, savedInstanceState)

        content.findViewById<View>(R.id.vgRate).setOnClickListener { view -> onRateClick(view) }
        content.findViewById<TextView>(R.id.tvNo).setOnClickListener { view -> onNoClick(view) }

        // The dialog's root view gets no fill of its own, so only what the layout draws is
        // visible.
        content.background = ColorDrawable(Color.TRANSPARENT)

        return content
    }
}
