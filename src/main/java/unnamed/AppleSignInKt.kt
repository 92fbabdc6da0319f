package unnamed

import android.util.Base64
import androidx.lifecycle.LiveData
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.LogInCallback
import org.json.JSONObject

/**
 * Each handled branch passes one id/result pair to the returned holder. The failure and cancel
 * branches pair an empty id with a failure.
 */
fun f21.logInWithApple(): LiveData<zo0<String, LoginResult>> {
    val sub = wh0<zo0<String, LoginResult>>()
    var appUserId = ""
    when (this) {
        is f21.c -> {
            val idToken = a()
            // payload part of the token
            val base64Payload = idToken.split(".").get(1)

            try {
                // If decoding or parsing fails, appUserId stays empty and the log-in below still
                // runs with that empty id.
                appUserId = String(Base64.decode(base64Payload, Base64.DEFAULT))
                    .apply { Logger.debug("Response body -> $this") }
                    .let(::JSONObject)
                    .getString("sub")
            } catch (e: Exception) {
                Logger.error("Failed to fetch apple unique identifier. ${e.message}")
            }

            // Copied to a val so both callbacks capture one fixed id.
            val appleIdentifier = appUserId
            Purchases.sharedInstance
                .logIn(
                    appleIdentifier,
                    object : LogInCallback {

                        override fun onError(error: PurchasesError) {
                            Logger.error("Failed to alias appUserIDs. ${error.message}")
                            sub.p(
                                zo0(
                                    appleIdentifier,
                                    LoginResult.Failure(error.message)
                                )
                            )
                        }

                        override fun onReceived(
                            customerInfo: CustomerInfo,
                            created: Boolean
                        ) {
                            // A successful log-in is still reported as Failure unless at least one
                            // entitlement is active.
                            sub.p(
                                if (customerInfo.entitlements.active.isNotEmpty()) {
                                    zo0(
                                        appleIdentifier,
                                        LoginResult.Success,
                                    )
                                } else {
                                    zo0(
                                        appleIdentifier,
                                        LoginResult.Failure("No subscriptions!")
                                    )
                                }
                            )
                        }
                    }
                )
        }
        is f21.b -> {
            sub.p(
                zo0(
                    "",
                    LoginResult.Failure(
                        a().message ?: ""
                    ),
                )
            )
        }
        is f21.a -> {
            sub.p(
                zo0(
                    "",
                    LoginResult.Failure("User canceled sign in")
                )
            )
        }
        else -> {
            // Any other result subtype is treated as a programming error rather than a failure
            // result.
            throw IllegalStateException("SignInWithAppleResult Unknown result")
        }
    }

    return sub
}
