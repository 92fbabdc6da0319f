/*
 * Shows the subscription offer screen, with month and year prices, a savings line and links to the
 * policy pages. Prices and savings come from the view model's live values, which are bound in
 * onViewCreated and shown through setPriceText. Buying calls the injected BillingManager directly
 * in a coroutine and goes to the main screen once the call returns. Restoring goes through the
 * view model, which fires navigateAwayEvent to trigger the same navigation. When prices fail to
 * load, one reused alert dialog is shown, and it is dismissed on pause.
 */
package com.valtenia.android.streamdeck.ui.subscription

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.valtenia.android.streamdeck.R
import com.valtenia.android.streamdeck.ui.app.AppViewModel
import com.valtenia.android.streamdeck.ui.base.BaseFragment
import com.valtenia.android.streamdeck.utils.lifecycle.ToolbarLifecycleObserver
import kotlinx.coroutines.launch
import unnamed.BillingManager
import unnamed.Dispatchers
import unnamed.Logger
import unnamed.ScreenMode
import unnamed.SubscriptionFragmentDirections
import unnamed.TypefaceSpan
import unnamed.copyToClipboard
import unnamed.findNavController
import unnamed.inject
import unnamed.openUrl
import unnamed.sharedViewModel
import unnamed.viewModel

class SubscriptionFragment : BaseFragment(R.layout.fragment_subscription) {

    /**
     * Built on the first load error and kept for later errors; onPause dismisses it but keeps the
     * reference, so showDialog shows the same instance again.
     */
    private var dialog: AlertDialog? = null
    private val subscriptionViewModel by viewModel<SubscriptionViewModel>()
    private val appViewModel by sharedViewModel<AppViewModel>()

    /**
     * Runs before any view exists, so the shared AppViewModel is reset and switched to
     * non-full-screen before this screen draws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appViewModel.resetScreen()
        appViewModel.setScreenMode(ScreenMode.NOT_FULL_SCREEN)
    }

    override val viewModel: SubscriptionViewModel
        get() = subscriptionViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        bindObservers()
        setListeners()

        // Each load error event from the view model shows the dialog, for as long as the view
        // lifecycle is active.
        viewModel.loadErrorEvent.observe(viewLifecycleOwner) {
            showDialog()
        }
    }

    override fun onPause() {
        super.onPause()
        dialog?.dismiss()
    }

    /**
     * The observer is added to the view lifecycle rather than the fragment lifecycle, so it
     * follows the view's creation and destruction.
     */
    private fun setupToolbar() {
        viewLifecycleOwner.lifecycle.addObserver(
            ToolbarLifecycleObserver(activity)
        )
    }

    private fun navigateToMain() {
        findNavController().navigate(SubscriptionFragmentDirections.actionToMain())
    }

    private fun bindObservers() {
        with(viewModel) {
            monthPrice.observe(viewLifecycleOwner) { price ->
                bindMonthPrice(price)
            }
            yearPrice.observe(viewLifecycleOwner) { price ->
                bindYearPrice(price)
            }
            savingPrice.observe(viewLifecycleOwner) {
                bindSavingText(it)
            }
            navigateAwayEvent.observeEvent(viewLifecycleOwner) {
                navigateToMain()
            }
        }
    }

    private fun bindMonthPrice(price: String) {
        setPriceText(requireView().findViewById<Button>(R.id.btSubscribeMonth), price, getString(R.string.subscription_price_month))
    }

    private fun bindYearPrice(price: String) {
        setPriceText(requireView().findViewById<Button>(R.id.btSubscribeYear), price, getString(R.string.subscription_price_year))
    }

    /**
     * The first value is the percent and the second is the amount, filled in that order into the
     * save text format.
     */
    private fun bindSavingText(savingPrice: Pair<String, String>) {
        val (percent, amount) = savingPrice
        requireView().findViewById<TextView>(R.id.tvSubscribeSave).text = getString(R.string.ios_save_text, percent, amount)
    }

    /**
     * The elvis keeps an existing dialog, so repeated load errors show one dialog instead of
     * stacking new ones.
     */
    private fun showDialog() {
        dialog = dialog ?: AlertDialog.Builder(context)
            .setTitle(getString(R.string.subscription_dialog_title))
            .setMessage(getString(R.string.subscription_dialog_text))
            .setPositiveButton(R.string.word_ok) { dialogInterface, which ->
                onDialogOk(dialogInterface, which)
            }
            .create()
        dialog!!.show()
    }

    private fun onDialogOk(dialogInterface: DialogInterface, which: Int) {
        // Nothing to do, the button only closes the dialog.
    }

    /**
     * Combines price and label into one styled text: for price P and label L the result is "P L".
     * P uses the medium font, the space has no span and L uses the black font. The builder is
     * copied into an immutable SpannedString before it is set on the button.
     */
    private fun setPriceText(button: Button, price: String, text: String) {
        button.text = SpannableStringBuilder().apply {
            val mediumFont = ResourcesCompat.getFont(requireContext(), R.font.gotham_medium)!!
            append(price, TypefaceSpan(mediumFont), Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

            append(" ")

            val blackFont = ResourcesCompat.getFont(requireContext(), R.font.gotham_black)!!
            append(text, TypefaceSpan(blackFont), Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }.let { SpannedString(it) }
    }

    private fun setListeners() {
        requireView().findViewById<Button>(R.id.btSubscribeMonth).setOnClickListener { onMonthClick(it) }
        requireView().findViewById<Button>(R.id.btSubscribeYear).setOnClickListener { onYearClick(it) }
        requireView().findViewById<TextView>(R.id.tvRestore).setOnClickListener { onRestoreClick(it) }
        requireView().findViewById<TextView>(R.id.tvPrivacyPolicy).setOnClickListener { onPrivacyPolicyClick(it) }
        requireView().findViewById<TextView>(R.id.tvTermsOfUse).setOnClickListener { onTermsClick(it) }

        // A long press on the info text copies the support info to the clipboard.
        requireView().findViewById<TextView>(R.id.tvSubscribeInfo).setOnLongClickListener { onRestoreLongClick(it) }
    }

    /**
     * The purchase suspends on the main dispatcher. Navigation happens only if subscribeMonth
     * returns without throwing. Any exception is logged and the user stays on this screen.
     */
    private fun onMonthClick(view: View) {
        launch(Dispatchers.main) {
            try {
                subscriptionRepository.subscribeMonth(requireActivity())
                navigateToMain()
            } catch (e: Exception) {
                Logger.error(e)
            }
        }
    }

    private fun onYearClick(view: View) {
        launch(Dispatchers.main) {
            try {
                subscriptionRepository.subscribeYear(requireActivity())
                navigateToMain()
            } catch (e: Exception) {
                Logger.error(e)
            }
        }
    }

    /**
     * Purchases use this injected BillingManager directly, unlike restore, which goes through the
     * view model.
     */
    private val subscriptionRepository by inject<BillingManager>()

    private fun onRestoreClick(view: View) {
        viewModel.restorePurchases()
    }

    private fun onPrivacyPolicyClick(view: View) {
        openUrl(getString(R.string.privacy_policy_link))
    }

    private fun onTermsClick(view: View) {
        openUrl(getString(R.string.terms_of_use_link))
    }

    /**
     * Returning true marks the long click as handled, even when there is no context and nothing is
     * copied.
     */
    private fun onRestoreLongClick(view: View): Boolean {
        context?.let {
            it.copyToClipboard(viewModel.supportInfo)
        }
        return true
    }
}
