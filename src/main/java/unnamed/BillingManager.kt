/*
 * Turns a callback-based purchase into a suspending call: subscribeMonth and subscribeYear take a
 * package from the repository's current offering, and subscribe suspends until the purchase
 * callback answers. Success yields the customer info; every error, a user cancellation included,
 * becomes an IllegalStateException.
 */
package unnamed

import android.app.Activity
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.PurchaseCallback
import com.revenuecat.purchases.models.StoreTransaction
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Buys the month or year package of the current offering; returns only when the purchase
 * completes and throws when it ends in an error or is cancelled.
 */
class BillingManager(private val subscriptionRepository: SubscriptionRepository) {

    suspend fun subscribeMonth(activity: Activity): CustomerInfo =
        subscribe(activity, subscriptionRepository.offering().monthly)

    suspend fun subscribeYear(activity: Activity): CustomerInfo =
        subscribe(activity, subscriptionRepository.offering().annual)

    private suspend fun subscribe(activity: Activity, productPackage: Package?): CustomerInfo {
        // A missing package throws before any purchase flow starts.
        val packageToPurchase = productPackage ?: throw IllegalStateException("No product to subscribe to")
        return suspendCancellableCoroutine { continuation ->
            Purchases.sharedInstance.purchasePackage(activity, packageToPurchase, object : PurchaseCallback {
                override fun onCompleted(storeTransaction: StoreTransaction, customerInfo: CustomerInfo) {
                    continuation.resume(customerInfo)
                }

                override fun onError(error: PurchasesError, userCancelled: Boolean) {
                    // userCancelled is not checked, so a cancelled purchase fails like any other
                    // error and carries the error's message.
                    continuation.resumeWithException(IllegalStateException(error.message))
                }
            })
        }
    }
}
