package unnamed;

/**
 * Listener receiving a billing result together with an associated string value.
 */
public interface PurchaseListener {
    void onPurchaseResult(com.android.billingclient.api.BillingResult billingResult, String string);
}
