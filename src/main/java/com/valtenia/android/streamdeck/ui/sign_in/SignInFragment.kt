/*
 * Shows a sign-in screen whose button opens an Apple sign-in web view in a child dialog, passes
 * the web result to SignInViewModel, and navigates home once a result arrives. onViewCreated sets
 * up the toolbar, the click listener and the button label in turn. The web view controller is
 * built lazily on the first click, because it needs the view and childFragmentManager. Results are
 * observed against viewLifecycleOwner, and home navigation follows every result.
 */
package com.valtenia.android.streamdeck.ui.sign_in

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast
import unnamed.findNavController
import com.valtenia.android.streamdeck.R
import com.valtenia.android.streamdeck.ui.base.BaseFragment
import com.valtenia.android.streamdeck.utils.lifecycle.ToolbarLifecycleObserver
import kotlinx.coroutines.launch
import unnamed.AppleSignInConfig
import unnamed.SignInFragmentDirections
import unnamed.SignInResult
import unnamed.SignInButtonLabels
import unnamed.SignInWebViewController
import unnamed.viewModel

class SignInFragment : BaseFragment(R.layout.fragment_sign_in) {

    override val viewModel by viewModel<SignInViewModel>()

    /**
     * Passed unchanged to the web view controller; scopes is a single string holding both scopes
     * separated by a space.
     */
    private val authConfig: AppleSignInConfig = AppleSignInConfig(
        clientId = "YOUR_APPLE_SERVICES_ID",
        redirectUri = "https://auth-redirect.example",
        scopes = "name email",
    )

    /**
     * Lazy so that requireView() and childFragmentManager are used only after the view exists,
     * since requireView() throws if it is called during construction.
     */
    private val appleAuthServiceLazy = lazy {
        val btSignIn = requireView().findViewById<Button>(R.id.btSignInApple)
        // The tag is built from the button id, giving for example
        // "SignInFragment-<id>-SignInWebViewDialogFragment" for the dialog inside
        // childFragmentManager.
        val signInWebViewDialogFragmentTag = "SignInFragment-${btSignIn.id}-SignInWebViewDialogFragment"

        SignInWebViewController(
            fragmentManager = childFragmentManager,
            tag = signInWebViewDialogFragmentTag,
            appleSignInConfig = authConfig,
            signInResultHandler = { result ->
                // The fragment itself is the coroutine scope
                launch {
                    // Each result adds a fresh observer tied to viewLifecycleOwner, so observation
                    // stops when the view is destroyed.
                    viewModel.getSignInResult(result).observe(viewLifecycleOwner) { onAuthResult(it) }
                }
            })
    }
    /**
     * Reading this property runs the lazy block on first access only.
     */
    private val appleAuthService by appleAuthServiceLazy

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()
        setupClickListeners()
        bindButtonText()
    }

    private fun setupClickListeners() {
        val btSignIn = requireView().findViewById<Button>(R.id.btSignInApple)
        btSignIn.setOnClickListener { onSignInClicked(it) }
    }

    private fun onSignInClicked(view: View) {
        // The first click creates the controller, and later clicks reuse the same one.
        appleAuthService.signIn()
    }

    private fun setupToolbar() {
        ToolbarLifecycleObserver(activity).apply {
            setToolbarVisible(true)
            setBackButtonVisible(true)
            setTitle(getString(R.string.sign_in_app_bar_title))

            // Bound to the view lifecycle, so the toolbar settings follow this view rather than
            // the fragment instance.
            viewLifecycleOwner.lifecycle.addObserver(this)
        }
    }

    private fun bindButtonText() {
        val btSignIn = requireView().findViewById<Button>(R.id.btSignInApple)
        btSignIn.text = SignInButtonLabels.getSignInText(context)
    }

    private fun onAuthResult(result: SignInResult) {
        // A failure shows a short toast only while an activity is attached.
        if (result is SignInResult.Failure) {
            activity?.let {
                Toast.makeText(it, result.message, Toast.LENGTH_SHORT).show()
            }
        }
        // Runs for success and failure alike, so the user always leaves this screen.
        findNavController().navigate(SignInFragmentDirections.actionSignInToHome())
    }
}
