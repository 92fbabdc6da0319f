// Stand-in for the RevenueCat purchases SDK over Play Billing: answers unpaid; products come from products.properties beside this class.
package com.revenuecat.purchases

import android.app.Activity
import com.revenuecat.purchases.interfaces.LogInCallback
import com.revenuecat.purchases.interfaces.PurchaseCallback
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback
import com.revenuecat.purchases.models.StoreProduct
import com.revenuecat.purchases.models.StoreTransaction
import java.util.Calendar
import java.util.Date
import java.util.Properties
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * One customer per configuration, with no active entitlement. A purchase ends in
 * PurchaseNotAllowedError unless a test called [approvePurchasesForTest].
 */
class Purchases private constructor(configuration: PurchasesConfiguration) {

    @Volatile
    var appUserID: String = configuration.appUserID ?: "\$RCAnonymousID:" + UUID.randomUUID()
        private set

    private val activeEntitlements = ConcurrentHashMap<String, EntitlementInfo>()

    @Volatile
    private var purchasesApproved = false

    @Volatile
    private var offeringsError: PurchasesError? = null

    /**
     * created is true whenever the ID differs from the current one, with no server behind it;
     * RevenueCat reports whether its backend made a new customer.
     */
    fun logIn(newAppUserID: String, callback: LogInCallback) {
        val created = newAppUserID != appUserID
        appUserID = newAppUserID
        callback.onReceived(customerInfo(), created)
    }

    fun getCustomerInfo(callback: ReceiveCustomerInfoCallback) {
        callback.onReceived(customerInfo())
    }

    /**
     * Answers with the entitlements held in memory without asking Play Billing, unlike
     * RevenueCat's restore.
     */
    fun restorePurchases(callback: ReceiveCustomerInfoCallback) {
        callback.onReceived(customerInfo())
    }

    /**
     * Offerings come from the bundled products file, not from RevenueCat's servers and Play
     * Billing, and hold only a monthly and an annual package.
     */
    fun getOfferings(callback: ReceiveOfferingsCallback) {
        offeringsError?.let {
            callback.onError(it)
            return
        }
        val settings = Properties()
        val stream = Purchases::class.java.getResourceAsStream(PRODUCTS_FILE)
        if (stream == null) {
            callback.onError(PurchasesError(PurchasesErrorCode.ConfigurationError, "$PRODUCTS_FILE not found"))
            return
        }
        stream.use { settings.load(it) }
        val offering = Offering(
            "default",
            Package("\$rc_monthly", PackageType.MONTHLY, settings.product("month")),
            Package("\$rc_annual", PackageType.ANNUAL, settings.product("year"))
        )
        callback.onReceived(Offerings(offering))
    }

    /**
     * No billing flow opens and the activity is unused; the entitlement runs one month or one year
     * from now, where RevenueCat takes the expiration from the store.
     */
    fun purchasePackage(activity: Activity, packageToPurchase: Package, callback: PurchaseCallback) {
        if (!purchasesApproved) {
            callback.onError(
                PurchasesError(PurchasesErrorCode.PurchaseNotAllowedError, "Purchases are not allowed on this device"),
                false
            )
            return
        }
        val expiration = Calendar.getInstance().apply {
            add(if (packageToPurchase.packageType == PackageType.ANNUAL) Calendar.YEAR else Calendar.MONTH, 1)
        }.time
        grant(packageToPurchase.product.sku, expiration)
        callback.onCompleted(StoreTransaction(packageToPurchase.product.sku, Date()), customerInfo())
    }

    private fun grant(productIdentifier: String, expirationDate: Date?) {
        activeEntitlements[ENTITLEMENT] =
            EntitlementInfo(ENTITLEMENT, productIdentifier, expirationDate, Store.PLAY_STORE)
    }

    private fun customerInfo() = CustomerInfo(appUserID, EntitlementInfos(HashMap(activeEntitlements)))

    private fun Properties.product(prefix: String) = StoreProduct(
        sku = getProperty("$prefix.identifier"),
        price = getProperty("$prefix.price"),
        priceAmountMicros = getProperty("$prefix.priceAmountMicros").toLong(),
        priceCurrencyCode = getProperty("$prefix.currencyCode"),
        description = getProperty("$prefix.description", ""),
        freeTrialPeriod = getProperty("$prefix.freeTrialPeriod")?.takeIf { it.isNotEmpty() }
    )

    companion object {
        private const val PRODUCTS_FILE = "products.properties"
        private const val ENTITLEMENT = "pro"

        @Volatile
        private var instance: Purchases? = null

        @JvmStatic
        val sharedInstance: Purchases
            get() = instance ?: throw UninitializedPropertyAccessException(
                "Purchases hasn't been configured: call Purchases.configure first"
            )

        @JvmStatic
        fun configure(configuration: PurchasesConfiguration): Purchases =
            Purchases(configuration).also { instance = it }

        /** Test hook: from now on purchases of the configured instance succeed and grant the entitlement. */
        @JvmStatic
        fun approvePurchasesForTest() {
            sharedInstance.purchasesApproved = true
        }

        /** Test hook: from now on the configured instance's offerings end in this error, as when the store is unreachable. */
        @JvmStatic
        fun failOfferingsForTest(message: String) {
            sharedInstance.offeringsError = PurchasesError(PurchasesErrorCode.StoreProblemError, message)
        }

        /** Test hook: the configured instance's customer gets an active entitlement for this product. */
        @JvmStatic
        fun grantEntitlementForTest(productIdentifier: String, expirationDate: Date?) {
            sharedInstance.grant(productIdentifier, expirationDate)
        }
    }
}

class PurchasesConfiguration private constructor(
    val context: android.content.Context,
    val apiKey: String,
    val appUserID: String?
) {
    class Builder(private val context: android.content.Context, private val apiKey: String) {
        private var userId: String? = null

        fun appUserID(appUserID: String?): Builder = apply { userId = appUserID }

        fun build() = PurchasesConfiguration(context, apiKey, userId)
    }
}

class CustomerInfo(val originalAppUserId: String, val entitlements: EntitlementInfos)

class EntitlementInfos(val all: Map<String, EntitlementInfo>) {
    val active: Map<String, EntitlementInfo>
        get() = all.filterValues { it.isActive }
}

class EntitlementInfo(
    val identifier: String,
    val productIdentifier: String,
    val expirationDate: Date?,
    val store: Store
) {
    val isActive: Boolean
        get() = expirationDate == null || expirationDate.after(Date())
}

enum class Store { PLAY_STORE }

enum class PurchasesErrorCode { ConfigurationError, PurchaseNotAllowedError, StoreProblemError }

class PurchasesError(val code: PurchasesErrorCode, val message: String) {
    override fun toString() = "PurchasesError(code=$code, message='$message')"
}

enum class PackageType { MONTHLY, ANNUAL }

class Package(val identifier: String, val packageType: PackageType, val product: StoreProduct)

class Offering(val identifier: String, val monthly: Package?, val annual: Package?)

class Offerings(val current: Offering?)
