/*
 * Product pricing with a micro amount, display price, currency code and optional trial period.
 */
package com.valtenia.android.streamdeck.entity

data class ProductDetail(
    val priceAmountMicro: Long,
    val description: String,
    val price: String,
    val trialPeriod: String?,
    val currencyCode: String
)
