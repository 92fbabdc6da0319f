/*
 * Passes an annual product's price and micro amount to formatMonthlyPrice and returns its result.
 */
package com.valtenia.android.streamdeck.entity

import unnamed.formatMonthlyPrice

fun findSaveMonthPrice(annualProductDetail: ProductDetail) =
    formatMonthlyPrice(
        annualProductDetail.price,
        annualProductDetail.priceAmountMicro
    )
