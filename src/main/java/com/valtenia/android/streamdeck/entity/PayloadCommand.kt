/*
 * Wraps command properties with a command name that defaults to KEYSTATE.
 */
package com.valtenia.android.streamdeck.entity

data class PayloadCommand (
        val properties: PayloadCommandProperties,
        val cmd: String = "KEYSTATE"
)
