/*
 * Supplies the settings screen's data. The device list is a live mapping of DeviceRepo's
 * connected-device entities. The selected device id follows the communication context's device
 * stream. The subscription expiration is fetched once at construction and formatted as a date.
 * Each viewOnResume starts a device discovery and writes its results into DeviceRepo.
 */
package com.valtenia.android.streamdeck.ui.settings

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.valtenia.android.streamdeck.entity.ConnectedDeviceEntity
import com.valtenia.android.streamdeck.entity.ConnectedDeviceInfo
import com.valtenia.android.streamdeck.ui.base.BaseViewModel
import java.text.SimpleDateFormat
import timber.log.Timber
import unnamed.CommunicationContext
import unnamed.DeviceRepo
import unnamed.ElgatoDiscoveryRepo
import unnamed.SubscriptionRepo
import unnamed.SystemRepo

@SuppressLint("SimpleDateFormat")
class SettingsViewModel(
    private val subscriptionRepo: SubscriptionRepo,
    private val elgatoDiscoveryRepo: ElgatoDiscoveryRepo,
    private val deviceRepo: DeviceRepo,
    private val systemRepo: SystemRepo,
    communicationContext: CommunicationContext
) : BaseViewModel() {

    /**
     * Transformations.map reruns mapDevices on each new source list, and only while the result has
     * an active observer.
     */
    val devices: LiveData<List<ConnectedDeviceInfo>> = Transformations.map(deviceRepo.ldConnectedDevices, ::mapDevices)
    val selectedDeviceId = MutableLiveData("")
    val subscriptionExpiration = MutableLiveData<String>()
    val systemName get() = systemRepo.getSystemName()

    init {
        // Stream errors go to logError, so a failure is logged instead of surfacing as an
        // unhandled Rx error.
        addDisposable(communicationContext.deviceObservable().subscribe(::onDeviceEntity, ::logError))
        launch {
            try {
                // An empty subscription list makes first() throw, and a null expiration date makes
                // !! throw. Both land in the catch, so no value is posted. The pattern gives a
                // two-digit day, full month name and four-digit year in the default locale.
                subscriptionExpiration.postValue(SimpleDateFormat("dd MMMM yyyy").format(subscriptionRepo.getActiveSubscriptions().first().expirationDate!!))
            } catch (ex: Exception) {
                Timber.e(ex, "Can't getActiveSubscriptions()")
            }
        }
    }

    private fun mapDevices(devices: List<ConnectedDeviceEntity>): List<ConnectedDeviceInfo> {
        return devices.map { it.toConnectedDeviceInfo() }
    }

    private fun onDeviceEntity(deviceEntity: ConnectedDeviceEntity) {
        // postValue is used because the device stream may emit off the main thread.
        selectedDeviceId.postValue(deviceEntity.id)
    }

    private fun logError(error: Throwable) {
        Timber.e(error)
    }

    override fun viewOnResume() {
        try {
            // This catch only covers starting the coroutine. Failures inside it go to the handler
            // passed to launch.
            updateDevicesList()
        } catch (ex: Exception) {
            Timber.e(ex, "Can't updateDevicesList " + ex.message)
        }
    }

    private fun updateDevicesList() {
        launch({ Timber.e(it, "Can't update devices") }) {
            val devices = elgatoDiscoveryRepo.findDevices()
            deviceRepo.updateDevices(devices)
        }
    }
}
