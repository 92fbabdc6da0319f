/*
 * Success is one shared object; Failure is a data class, so two failures with the same message are
 * equal.
 */
package unnamed

/**
 * Outcome of logging in to purchases with a Sign in with Apple result: Success only when an
 * entitlement is active, Failure with the text to show otherwise.
 */
sealed class SignInResult {
    object Success : SignInResult()
    data class Failure(val message: String) : SignInResult()
}
