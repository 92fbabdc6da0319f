/*
 * Extras carried in identification data, where only sn is required and name, model and sversion
 * default from the device's Build values.
 */
package com.valtenia.android.streamdeck.entity

import android.os.Build

data class PayloadIdentificationDataExtras (
        val token: String? = null,
        val sn: String,
        val name: String = "${Build.MANUFACTURER} ${Build.MODEL}",
        val model: String = Build.MODEL,
        val sversion: String = Build.VERSION.RELEASE,
        val version: String = "1.4.0",
        val sname: String = "Android"
)
