// Stand-in for Play Billing's BillingResult (not served here): only the type the code names.
package com.android.billingclient.api;

/** The result of a billing call. */
public final class BillingResult {
}
