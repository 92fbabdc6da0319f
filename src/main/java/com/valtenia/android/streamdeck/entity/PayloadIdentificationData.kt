/*
 * Identification record whose fields Gson writes and reads under dotted keys such as icon.w and
 * layout.w instead of the Kotlin property names. Callers must supply only the extras and the icon
 * width and height; every other field has a default, including a 5 by 3 layout and a brightness
 * range of 0 to 100.
 */
package com.valtenia.android.streamdeck.entity

import com.google.gson.annotations.SerializedName

data class PayloadIdentificationData (
   @SerializedName("extras")
   val identificationDataExtras: PayloadIdentificationDataExtras,
   @SerializedName("icon.w")
   val iconWidthPixels: Int,
   @SerializedName("icon.h")
   val iconHeightPixels: Int,
   @SerializedName("layout.w")
   val layoutWidthIcons: Int = 5,
   @SerializedName("layout.h")
   val layoutHeightIcons: Int = 3,
   @SerializedName("icon.type")
   val iconType: String = "LZFy",
   @SerializedName("icon.press.w")
   val iconPressWidthPixels: Int = iconWidthPixels,
   @SerializedName("icon.press.h")
   val iconPressHeightPixels: Int = iconHeightPixels,
   @SerializedName("icon.affine")
   val iconAffine: List<Int> = listOf(1,0,0,1,0,0),
   @SerializedName("icon.retina")
   val iconRetina: Boolean = true,
   @SerializedName("icon.overscale")
   val iconOverscale: Boolean = true,
   @SerializedName("brightness.min")
   val brightnessMin: Int = 0,
   @SerializedName("brightness.max")
   val brightnessMax: Int = 100
)
