/*
 * Carries a device id and a changeable display name, written to a Parcel and read back as two
 * strings in the same order.
 */
package com.valtenia.android.streamdeck.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * Represents the info about a connected device
 */
data class ConnectedDeviceInfo(
    /**
     * Device id
     */
    val id: String = "",
    /**
     * Device name
     */
    var name: String = "",
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ConnectedDeviceInfo> {
        /**
         * Reads id then name, matching writeToParcel; the non-null assertions throw if either
         * string comes back null.
         */
        override fun createFromParcel(parcel: Parcel): ConnectedDeviceInfo {
            return ConnectedDeviceInfo(
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ConnectedDeviceInfo?> {
            return arrayOfNulls(size)
        }
    }
}
