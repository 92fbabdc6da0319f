// Stand-in for Play Billing's BillingClient (not served here): only the type the code names.
package com.android.billingclient.api;

/** The client of the billing service. */
public abstract class BillingClient {
}
