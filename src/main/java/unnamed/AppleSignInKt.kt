/*
 * Turns a Sign in with Apple result into a RevenueCat login and reports the outcome through
 * LiveData as a pair of the user id used and a SignInResult. For a success it reads the "sub"
 * claim from the ID token's payload, logs into Purchases with it, and posts Success only when that
 * customer has at least one active entitlement. Failure and cancel post a Failure with an empty id
 * at once, and every value goes through postValue, so observers see it on the main thread.
 */
package unnamed

import android.util.Base64
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.LogInCallback
import org.json.JSONObject

fun SignInWithAppleResult.logInWithApple(): LiveData<Pair<String, SignInResult>> {
    val sub = MutableLiveData<Pair<String, SignInResult>>()
    // Stays empty if reading the claim fails, and logIn is then still called with the empty id.
    var appUserId = ""
    when (this) {
        is SignInWithAppleResult.Success -> {
            val idToken = this.idToken
            // payload part of the token
            val base64Payload = idToken.split(".").get(1)

            try {
                // URL-safe decoding, JSON parsing and the "sub" lookup all sit inside the try, so
                // a failure in any of them is only logged.
                appUserId = String(Base64.decode(base64Payload, Base64.URL_SAFE))
                    .apply { Logger.debug("Response body -> $this") }
                    .let(::JSONObject)
                    .getString("sub")
            } catch (e: Exception) {
                Logger.error("Failed to fetch apple unique identifier. ${e.message}")
            }

            val appleIdentifier = appUserId
            Purchases.sharedInstance
                .logIn(
                    appleIdentifier,
                    object : LogInCallback {

                        override fun onError(error: PurchasesError) {
                            Logger.error("Failed to alias appUserIDs. ${error.message}")
                            sub.postValue(
                                Pair(
                                    appleIdentifier,
                                    SignInResult.Failure(error.message)
                                )
                            )
                        }

                        override fun onReceived(
                            customerInfo: CustomerInfo,
                            created: Boolean
                        ) {
                            // The created flag is not read; only whether any entitlement is active
                            // decides between Success and Failure.
                            sub.postValue(
                                if (customerInfo.entitlements.active.isNotEmpty()) {
                                    Pair(
                                        appleIdentifier,
                                        SignInResult.Success,
                                    )
                                } else {
                                    Pair(
                                        appleIdentifier,
                                        SignInResult.Failure("No subscriptions!")
                                    )
                                }
                            )
                        }
                    }
                )
        }
        is SignInWithAppleResult.Failure -> {
            sub.postValue(
                Pair(
                    "",
                    SignInResult.Failure(
                        error.message ?: ""
                    ),
                )
            )
        }
        is SignInWithAppleResult.Cancel -> {
            sub.postValue(
                Pair(
                    "",
                    SignInResult.Failure("User canceled sign in")
                )
            )
        }
        else -> {
            // Throws before the LiveData is returned, for any result type not matched above.
            throw IllegalStateException("SignInWithAppleResult Unknown result")
        }
    }

    return sub
}
