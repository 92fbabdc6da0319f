package com.valtenia.android.streamdeck.entity

import java.util.Date

/**
 * The currently active subscription info.
 */
data class ActiveSubscription(
    val productIdentifier: String = "",
    val expirationDate: Date? = null,
    val store: String = ""
)
