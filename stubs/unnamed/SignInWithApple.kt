// Stand-in for the Sign in with Apple button library (controller, configuration, result, button text): signIn() answers cancelled.
package unnamed

import android.content.Context
import androidx.fragment.app.FragmentManager

class AppleSignInConfig(
    val clientId: String,
    val redirectUri: String,
    val scopes: String
)

sealed class SignInWithAppleResult {
    class Success(val idToken: String) : SignInWithAppleResult()
    class Failure(val error: Throwable) : SignInWithAppleResult()
    object Cancel : SignInWithAppleResult()
}

/**
 * Where the library would show its web sign-in dialog, this hands the handler the answer a test
 * set with [answerNextSignIn], or cancelled.
 */
class SignInWebViewController(
    val fragmentManager: FragmentManager,
    val tag: String,
    val appleSignInConfig: AppleSignInConfig,
    private val signInResultHandler: (SignInWithAppleResult) -> Unit
) {

    /**
     * Answers at once, without using the fragment manager, tag or configuration.
     */
    fun signIn() {
        val result = nextResult ?: SignInWithAppleResult.Cancel
        nextResult = null
        signInResultHandler(result)
    }

    companion object {
        private var nextResult: SignInWithAppleResult? = null

        /** Test hook: the next signIn() answers [result] instead of cancelled. */
        @JvmStatic
        fun answerNextSignIn(result: SignInWithAppleResult) {
            nextResult = result
        }
    }
}

object SignInButtonLabels {
    fun getSignInText(context: Context?): String = "Sign in with Apple"
}
