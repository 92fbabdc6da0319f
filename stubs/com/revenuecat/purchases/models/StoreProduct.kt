// Stand-in for the RevenueCat purchases SDK's store product and transaction models.
package com.revenuecat.purchases.models

import java.util.Date

class StoreProduct(
    val sku: String,
    val price: String,
    val priceAmountMicros: Long,
    val priceCurrencyCode: String,
    val description: String,
    val freeTrialPeriod: String?
)

class StoreTransaction(val sku: String, val purchaseTime: Date)
