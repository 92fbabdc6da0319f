/*
 * Turns the purchases SDK's callback calls into suspend functions and keeps the signed-in user.
 * Each SDK request is wrapped in suspendCancellableCoroutine, and an SDK error reaches the caller
 * as a thrown IllegalStateException. offering() fetches the current offering, whose month and year
 * products are mapped to ProductDetail; restore and getActiveSubscriptions read customer info and
 * its active entitlements. The signed-in user lives both in the "subscription" preferences and in
 * a LiveData, and setSignedInUser updates the two together.
 */
package unnamed

import android.content.Context
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Offering
import com.revenuecat.purchases.Offerings
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback
import com.revenuecat.purchases.models.StoreProduct
import com.valtenia.android.streamdeck.entity.ActiveSubscription
import com.valtenia.android.streamdeck.entity.ProductDetail
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

interface SubscriptionRepo {
    suspend fun subscriptions(): List<ActiveSubscription>
    suspend fun getActiveSubscriptions(): List<ActiveSubscription>
}

/**
 * Products and entitlements come from the purchases SDK that App configures; the signed-in user is
 * kept in shared preferences.
 */
class SubscriptionRepository(context: Context) : SubscriptionRepo {

    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    /**
     * postValue hands the stored user to the main thread later, so right after construction the
     * LiveData has no value yet; a missing user becomes the empty string.
     */
    private val signedInUser = RepositoryLiveData<String>().apply {
        postValue(preferences.getString(KEY_SIGNED_IN_USER, "") ?: "")
    }

    /**
     * Throws when the current offering has no monthly package, or through offering() when there is
     * no current offering at all.
     */
    suspend fun getMonthProduct(): ProductDetail =
        (offering().monthly ?: throw IllegalStateException("No month product")).product.toProductDetail()

    suspend fun getYearProduct(): ProductDetail =
        (offering().annual ?: throw IllegalStateException("No year product")).product.toProductDetail()

    /**
     * Throws when the restored customer has no active entitlement, so nothing counts as restored.
     */
    suspend fun restore() {
        // The coroutine waits until the SDK calls back; resumeWith either returns the customer
        // info or throws the wrapped error out of restore.
        val customerInfo = suspendCancellableCoroutine<CustomerInfo> { continuation ->
            Purchases.sharedInstance.restorePurchases(customerInfoCallback { continuation.resumeWith(it) })
        }
        // A successful SDK call is not enough: only a non-empty set of active entitlements counts
        // as restored.
        if (customerInfo.entitlements.active.isEmpty()) throw IllegalStateException("Nothing to restore")
    }

    override suspend fun subscriptions(): List<ActiveSubscription> = getActiveSubscriptions()

    override suspend fun getActiveSubscriptions(): List<ActiveSubscription> {
        val customerInfo = suspendCancellableCoroutine<CustomerInfo> { continuation ->
            Purchases.sharedInstance.getCustomerInfo(customerInfoCallback { continuation.resumeWith(it) })
        }
        // One ActiveSubscription per active entitlement, with the store given by its enum name; no
        // active entitlement gives an empty list.
        return customerInfo.entitlements.active.values.map {
            ActiveSubscription(it.productIdentifier, it.expirationDate, it.store.name)
        }
    }

    fun getSignedInUser(): RepositoryLiveData<String> = signedInUser

    fun setSignedInUser(user: String) {
        // apply writes the preference later on disk and postValue tells observers on the main
        // thread, so both the stored and the observed user change.
        preferences.edit().putString(KEY_SIGNED_IN_USER, user).apply()
        signedInUser.postValue(user)
    }

    internal suspend fun offering(): Offering = suspendCancellableCoroutine { continuation ->
        Purchases.sharedInstance.getOfferings(object : ReceiveOfferingsCallback {
            override fun onReceived(offerings: Offerings) {
                val current = offerings.current
                // A null current offering fails the call instead of resuming with null.
                if (current != null) continuation.resume(current)
                else continuation.resumeWithException(IllegalStateException("No current offering"))
            }

            override fun onError(error: PurchasesError) {
                // Only the SDK's message is kept; the rest of the error is dropped.
                continuation.resumeWithException(IllegalStateException(error.message))
            }
        })
    }

    /**
     * Both callbacks end in onResult with a Result, so a caller can pass it straight to
     * resumeWith.
     */
    private fun customerInfoCallback(onResult: (Result<CustomerInfo>) -> Unit) =
        object : ReceiveCustomerInfoCallback {
            override fun onReceived(customerInfo: CustomerInfo) = onResult(Result.success(customerInfo))

            override fun onError(error: PurchasesError) =
                onResult(Result.failure(IllegalStateException(error.message)))
        }

    private fun StoreProduct.toProductDetail() =
        ProductDetail(priceAmountMicros, description, price, freeTrialPeriod, priceCurrencyCode)

    companion object {
        private const val PREFERENCES = "subscription"
        private const val KEY_SIGNED_IN_USER = "signed_in_user"
    }
}
