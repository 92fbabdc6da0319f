/*
 * Turns scanned QR text into a device connection. The init block stops the packet connection
 * manager and feeds every value from the QR flow into analyzeURL. analyzeURL reads host:port pairs
 * from the query parameter "a" and builds a ConnectedDeviceEntity. It then marks the device as
 * QR-connected, stops discovery, connects and calls successEvent; any exception on the way calls
 * errorEvent instead.
 */
package com.valtenia.android.streamdeck.ui.connect

import android.net.Uri
import com.valtenia.android.streamdeck.entity.ConnectedDeviceEntity
import com.valtenia.android.streamdeck.ui.base.BaseViewModel
import unnamed.CommunicationContext
import unnamed.ConnectionManager
import unnamed.FlowProvider
import unnamed.Logger
import unnamed.SingleLiveEvent
import unnamed.ElgatoDiscoveryRepository
import unnamed.DeviceRepository

class ConnectViewModel(
    private val communicationContext: CommunicationContext,
    packetCommunicationManager: ConnectionManager,
    private val elgatoDiscoveryRepo: ElgatoDiscoveryRepository,
    private val deviceRepo: DeviceRepository,
    qrAnalyzerRepo: FlowProvider
) : BaseViewModel() {

    val successEvent = SingleLiveEvent()
    val errorEvent = SingleLiveEvent()

    init {
        packetCommunicationManager.stop()
        addDisposable(qrAnalyzerRepo.flow().subscribe(::analyzeURL))
    }

    fun analyzeURL(url: String) {
        try {
            if (url.isEmpty())
                throw IllegalStateException("Url is empty!")

            val uri = Uri.parse(url)

            val addresses = uri.getQueryParameters("a")
            if (addresses.isEmpty()) {
                throw IllegalStateException("There are none of ip addresses")
            }

            val deviceInfo = addresses.map {
                // Only the first two pieces of each colon-split value form the pair: "host:9000"
                // gives ("host", "9000"), and a value without a colon makes first() throw.
                it.split(':').zipWithNext().first()

            }.map {
                // A non-numeric port throws NumberFormatException here, which lands in the catch
                // below.
                it.first to it.second.toInt()

            }.toMutableList().let { hosts ->
                // The first address is the primary host, the rest are alternatives
                val (host, port) = hosts.first()
                // The remaining pairs are passed on as the alternatives list.
                hosts.removeAt(0)
                // A missing "w" or "t" parameter makes !! throw, so a QR without them ends in
                // errorEvent.
                ConnectedDeviceEntity(
                    uri.getQueryParameter("w")!!,
                    host,
                    port,
                    uri.getQueryParameter("t")!!,
                    hosts
                )
            }

            // The flag is set before connect, so it stays true even if connect throws and
            // errorEvent fires.
            deviceRepo.setConnectedByQr(true)
            elgatoDiscoveryRepo.stopDiscovery()
            communicationContext.connect(ByteArray(0), deviceInfo)
            successEvent.call()

        } catch (e: Exception) {
            Logger.d(e, "Parsing unsuccessful")
            errorEvent.call()
        }
    }
}
