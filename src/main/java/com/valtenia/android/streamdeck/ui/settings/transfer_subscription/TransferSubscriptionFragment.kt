/*
 * Lets the user sign in with Apple from a settings screen. The button opens a web sign-in through
 * SignInWebViewController, which is hosted in the child fragment manager. The credentials it
 * returns go to the view model, and the LiveData that comes back is observed to show a toast.
 * Separately, the signed-in name from the repository toggles the signed label. The controller
 * needs the view, so it is built only on the first button click.
 */
package com.valtenia.android.streamdeck.ui.settings.transfer_subscription

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.isVisible
import com.valtenia.android.streamdeck.R
import com.valtenia.android.streamdeck.ui.base.BaseFragment
import com.valtenia.android.streamdeck.utils.lifecycle.ToolbarLifecycleObserver
import kotlinx.coroutines.launch
import unnamed.AppleSignInConfig
import unnamed.SignInButtonLabels
import unnamed.SignInResult
import unnamed.SignInWebViewController
import unnamed.SignInWithAppleResult
import unnamed.viewModel

class TransferSubscriptionFragment : BaseFragment(R.layout.fragment_settings_transfer_subscription) {

    override val viewModel: TransferSubscriptionViewModel by viewModel()

    /**
     * This is lazy because it calls requireView, which throws before the view exists. The tag is
     * built from the sign-in button's view id.
     */
    private val appleAuthService by lazy {
        val tag = "SignInFragment-${requireView().findViewById<Button>(R.id.btSignInApple).id}-SignInWebViewDialogFragment"
        val fragmentManager = childFragmentManager
        val appleSignInConfig = AppleSignInConfig(
            clientId = "YOUR_APPLE_CLIENT_ID",
            redirectUri = "https://auth.example",
            scopes = "name email"
        )
        // Each returned credential starts a coroutine that observes a new LiveData on
        // viewLifecycleOwner, so repeated sign-ins add one observer each.
        val signInResultHandler: (SignInWithAppleResult) -> Unit = { appleCredentials ->
            launch {
                viewModel.signInWithApple(appleCredentials).observe(viewLifecycleOwner) { signInResult ->
                    showSignInResult(signInResult)
                }
            }
        }
        SignInWebViewController(
            fragmentManager = fragmentManager,
            tag = tag,
            appleSignInConfig = appleSignInConfig,
            signInResultHandler = signInResultHandler,
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()
        setupSignInButton()
        viewModel.getSignedIn().observe(viewLifecycleOwner) {
            updateSignedState(it)
        }
    }

    /**
     * An empty name hides the signed label, and any non-empty name shows it.
     */
    private fun updateSignedState(signedInName: String) {
        requireView().findViewById<TextView>(R.id.tvSigned).isVisible = signedInName.isNotEmpty()
    }

    private fun setupSignInButton() {
        val button = requireView().findViewById<Button>(R.id.btSignInApple)
        button.text = SignInButtonLabels.getSignInText(context)
        button.setOnClickListener {
            appleAuthService.signIn()
        }
    }

    private fun setupToolbar() {
        viewLifecycleOwner.lifecycle.addObserver(ToolbarLifecycleObserver(activity).apply {
            setShowHomeButton(true)
            setShowBackButton(true)
            setNavigationTitle(getString(R.string.transfer_subscription_title))
        })
    }

    /**
     * Any result that is not a Failure, including null, shows the fixed already-signed-in toast. A
     * failure toast appears only while an activity is attached.
     */
    private fun showSignInResult(signInResult: SignInResult?) {
        when (signInResult) {
            is SignInResult.Failure -> activity?.let { Toast.makeText(it, signInResult.message, Toast.LENGTH_SHORT).show() }
            else -> Toast.makeText(activity, "You have already signed in!", Toast.LENGTH_SHORT).show()
        }
    }
}
