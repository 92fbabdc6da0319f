/*
 * Tracks whether one device id is the connected device, and performs connect and disconnect for
 * it. viewOnCreate subscribes to the device stream, maps each device to an id match and posts the
 * result to connectedState. connect persists the device and enables auto connect inside a
 * coroutine, then fires navigateEvent. disconnect runs on the calling thread and then fires
 * backEvent.
 */
package com.valtenia.android.streamdeck.ui.settings.device

import androidx.lifecycle.MutableLiveData
import com.valtenia.android.streamdeck.entity.ConnectedDeviceEntity
import com.valtenia.android.streamdeck.ui.base.BaseViewModel
import unnamed.ConnectionManager
import unnamed.CommunicationContext
import unnamed.DeviceRepository
import unnamed.SingleLiveEvent

class DeviceSettingsViewModel(
    private val packetCommunicationManager: ConnectionManager,
    private val communicationContext: CommunicationContext,
    private val deviceRepo: DeviceRepository,
    private val connectedDeviceId: String
) : BaseViewModel() {

    private val _navigateEvent = SingleLiveEvent()
    val navigateEvent: SingleLiveEvent
        get() = _navigateEvent
    private val _backEvent = SingleLiveEvent()
    val backEvent: SingleLiveEvent
        get() = _backEvent

    private val _connectedState = MutableLiveData<Boolean>()
    val connectedState: MutableLiveData<Boolean>
        get() = _connectedState

    override fun viewOnCreate() {
        super.viewOnCreate()

        // The subscription is registered through addDisposable alongside the view model's other
        // disposables. postValue lets a value arrive from any thread.
        addDisposable(communicationContext.deviceObservable()
            .map { isConnectedDevice(it) }
            .subscribe { postConnectedState(it) })
    }

    private fun postConnectedState(connected: Boolean) {
        _connectedState.postValue(connected)
    }

    /**
     * True only for an exact id match, so a report of any other device posts false.
     */
    private fun isConnectedDevice(entity: ConnectedDeviceEntity): Boolean {
        return entity.id == connectedDeviceId
    }

    /**
     * navigateEvent fires only after every step before it in the coroutine has returned.
     */
    fun connect() {
        launch {
            deviceRepo.saveConnectedDevice(deviceUuid = connectedDeviceId)
            deviceRepo.setConnectionEnabled(true)
            communicationContext.setAutoConnect(isAutoConnect = true)
            communicationContext.resetConnection()
            packetCommunicationManager.stop()
            navigateEvent.call()
        }
    }

    /**
     * Auto connect is turned off after the reset here, the reverse of the order used in connect.
     */
    fun disconnect() {
        deviceRepo.setConnectionEnabled(false)
        communicationContext.resetConnection()
        communicationContext.setAutoConnect(isAutoConnect = false)
        packetCommunicationManager.stop()
        _backEvent.call()
    }
}
