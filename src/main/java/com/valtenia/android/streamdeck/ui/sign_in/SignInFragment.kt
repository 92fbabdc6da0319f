package com.valtenia.android.streamdeck.ui.sign_in

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.navigation.fragment.findNavController
import com.valtenia.android.streamdeck.R
import com.valtenia.android.streamdeck.ui.base.BaseFragment
import com.valtenia.android.streamdeck.utils.lifecycle.ToolbarLifecycleObserver
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.AppleAuthConfig
import unnamed.AppleAuthService
import unnamed.SignInFragmentDirections
import unnamed.SignInResult
import unnamed.SignInTextFormatter

class SignInFragment : BaseFragment(R.layout.fragment_sign_in) {

    override val viewModel by viewModel<SignInViewModel>()

    private val authConfig: AppleAuthConfig = AppleAuthConfig(
        clientId = "YOUR_APPLE_SERVICES_ID",
        redirectUri = "https://auth-redirect.example",
        scope = "name email",
    )

    /**
     * Built lazily because requireView() throws before onViewCreated. The first access comes from
     * the sign-in click, when the view already exists.
     */
    private val appleAuthServiceLazy = lazy {
        val btSignIn = requireView().findViewById<Button>(R.id.btSignInApple)
        val signInWebViewDialogFragmentTag = "SignInFragment-${btSignIn.id}-SignInWebViewDialogFragment"

        AppleAuthService(
            fragmentManager = childFragmentManager,
            signInWebViewDialogFragmentTag = signInWebViewDialogFragmentTag,
            authConfig = authConfig,
            authResultCallback = { result ->
                // The fragment itself is the coroutine scope
                launch {
                    // Observed with viewLifecycleOwner so the observer is removed when the view is
                    // destroyed. Each auth callback adds a new observation.
                    viewModel.getSignInResult(result).observe(viewLifecycleOwner) { onAuthResult(it) }
                }
            })
    }
    private val appleAuthService by appleAuthServiceLazy

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()
        setupClickListeners()
        bindButtonText()
    }

    /**
     * Wired only after the view exists, so a click can always resolve the lazy service.
     */
    private fun setupClickListeners() {
        val btSignIn = requireView().findViewById<Button>(R.id.btSignInApple)
        btSignIn.setOnClickListener { onSignInClicked(it) }
    }

    private fun onSignInClicked(view: View) {
        appleAuthService.signIn()
    }

    private fun setupToolbar() {
        ToolbarLifecycleObserver(activity).apply {
            setToolbarVisible(true)
            setBackButtonVisible(true)
            setTitle(getString(R.string.sign_in_app_bar_title))

            lifecycle.addObserver(this)
        }
    }

    private fun bindButtonText() {
        val btSignIn = requireView().findViewById<Button>(R.id.btSignInApple)
        btSignIn.text = SignInTextFormatter.format(context)
    }

    private fun onAuthResult(result: SignInResult) {
        if (result is SignInResult.Failure) {
            // activity is null once the fragment is detached. The toast is then skipped, but
            // navigation below still runs.
            activity?.let {
                Toast.makeText(it, result.errorMessage, Toast.LENGTH_SHORT).show()
            }
        }
        // Reached on success and failure alike, so a failed sign-in also ends on the home screen.
        findNavController().navigate(SignInFragmentDirections.actionSignInToHome())
    }
}
