/*
 * Holds inx, a boolean state, and ctrl, which defaults to 1.
 */
package com.valtenia.android.streamdeck.entity

data class PayloadCommandProperties (
    val inx: Int,
    val state: Boolean,
    val ctrl: Int = 1
)
