/*
 * Holds a connected device's identity, main endpoint, token and alternative endpoints, and moves
 * them through an Android Parcel by hand. writeToParcel and CREATOR.createFromParcel must keep one
 * field order: id, address, port, token, the pair count followed by each pair, then the device
 * name. toConnectedDeviceInfo cuts the entity down to an id and a display name.
 */
package com.valtenia.android.streamdeck.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * Represents connected device entity
 */
data class ConnectedDeviceEntity(
    val id: String = "",
    // Main address
    val address: String = "",
    val port: Int = 0,
    @Transient val token: String = "",
    // Alternative addresses: the first is ip, the second is port
    @Transient val alternativeAddresses: List<Pair<String, Int>> = listOf(),
    // Name of the device
    val deviceName: String = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(address)
        parcel.writeInt(port)
        parcel.writeString(token)
        // The count is written first so the reader knows how many pairs to read back. Kotlin's
        // Pair is Serializable, which lets writeSerializable store each one.
        parcel.writeInt(alternativeAddresses.size)
        alternativeAddresses.forEach {
            parcel.writeSerializable(it)
        }
        parcel.writeString(deviceName)
    }

    override fun describeContents() = 0

    /**
     * Uses the device name when it is not empty; otherwise the main address becomes the displayed
     * name.
     */
    fun toConnectedDeviceInfo() =
        ConnectedDeviceInfo(id, deviceName.takeIf { it.isNotEmpty() } ?: address)

    companion object CREATOR : Parcelable.Creator<ConnectedDeviceEntity> {
        override fun createFromParcel(parcel: Parcel): ConnectedDeviceEntity {
            return ConnectedDeviceEntity(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt().let { size ->
                    ArrayList<Pair<String, Int>>(size).apply {
                        repeat(size) {
                            @Suppress("UNCHECKED_CAST")
                            add(parcel.readSerializable() as Pair<String, Int>)
                        }
                    }
                },
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ConnectedDeviceEntity?> {
            return arrayOfNulls(size)
        }
    }
}
