/*
 * Pairs a button index with a bitmap that can be replaced or left null.
 */
package com.valtenia.android.streamdeck.entity

import android.graphics.Bitmap

data class PayloadButtonData (
    val index: Int,
    var bitmap: Bitmap?
)
