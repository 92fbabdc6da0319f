/*
 * Backs AppActivity with app-wide state. It turns a Wi-Fi observable into wifiStatus on the main
 * thread, adds every Bonjour service it finds to the device repository, and forwards orientation
 * and full-screen requests to the LiveData objects the activity observes. Lifecycle hooks register
 * the Wi-Fi listener on resume and unregister it on pause, count starts in shared storage, and
 * stop the connection manager on stop. Several public methods are aliases that route to the same
 * lock or screen-mode call.
 */
package com.valtenia.android.streamdeck.ui.app

import android.content.Context
import androidx.lifecycle.LiveData
import com.valtenia.android.streamdeck.ui.base.BaseViewModel
import com.github.druk.rx2dnssd.BonjourService
import io.reactivex.android.schedulers.AndroidSchedulers
import timber.log.Timber
import unnamed.BonjourDiscover
import unnamed.ConnectionManager
import unnamed.DeviceRepository
import unnamed.OneShot
import unnamed.ScreenMode
import unnamed.ScreenModeListener
import unnamed.ScreenOrientationLiveData
import unnamed.SharedDataRepository
import unnamed.StateListener
import unnamed.SwitchFullScreenLiveData
import unnamed.WifiCheck
import unnamed.WifiListener
import unnamed.WifiObservable
import unnamed.WifiStatusLiveData
import unnamed.OrientationState

class AppViewModel(
    private val packetCommunicationManager: ConnectionManager,
    private val deviceRepo: DeviceRepository,
    private val screenOrientationLiveData: ScreenOrientationLiveData,
    private val switchFullScreenLiveData: SwitchFullScreenLiveData,
    private val sharedDataRepo: SharedDataRepository,
    private val wifiCheck: WifiCheck,
    private val wifiListener: WifiListener,
    wifiObservable: WifiObservable,
    private val context: Context
) : BaseViewModel(),
    StateListener,
    ScreenModeListener,
    WifiCheck {

    val wifiStatus: WifiStatusLiveData<Boolean> = WifiStatusLiveData()

    init {
        // Both subscriptions start when the view model is constructed, before any view hook runs;
        // the Wi-Fi stream switches to the main thread before posting, so the activity's dialog
        // code sees updates on the UI thread.
        disposables.add(
            wifiObservable
                .observe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { connected -> postWifiState(connected) }
        )

        // Each discovered service goes to onDeviceFound; an error is only logged, and it ends this
        // browse stream with no retry.
        addDisposable(
            BonjourDiscover(context)
                .browseDevices()
                .subscribe(::onBonjourService, ::logError)
        )
    }

    private fun postWifiState(connected: Boolean) {
        wifiStatus.post(connected)
    }

    private fun onBonjourService(service: BonjourService) {
        onDeviceFound(service)
    }

    private fun logError(e: Throwable) {
        Timber.e(e)
    }

    fun onDeviceFound(service: BonjourService) {
        // Stored through launch, so the discovery callback does not wait on the repository.
        launch { deviceRepo.addDevice(service) }
    }

    override fun viewOnPause() {
        super.viewOnPause()
        // Paired with the register call in viewOnResume, so the listener is active only between
        // resume and pause.
        wifiListener.unregister(context)
    }

    override fun viewOnResume() {
        super.viewOnResume()
        wifiListener.register(context)
    }

    // Counts app starts; stops counting once the value has passed 30.
    override fun viewOnStart() {
        super.viewOnStart()
        // Example: a stored 30 passes the check and is saved as 31; after that, 31 fails count <=
        // 30, so the stored value stays at 31.
        var count: Int = sharedDataRepo.getCounter()
        if (count <= 30) {
            count++
            sharedDataRepo.setCounter(count)
        }
    }

    override fun viewOnStop() {
        super.viewOnStop()
        packetCommunicationManager.stop()
    }

    fun resetSharedFlag() {
        sharedDataRepo.setFlag(false)
    }

    /**
     * Exposed as read-only LiveData, so the activity can observe the value but not set it.
     */
    val orientationState: LiveData<OrientationState>
        get() = screenOrientationLiveData

    val fullScreenState: LiveData<OneShot<ScreenMode>>
        get() = switchFullScreenLiveData

    /**
     * Delegates to the injected checker even though this class implements WifiCheck itself.
     */
    override fun isConnected(context: Context): Boolean {
        return wifiCheck.isConnected(context)
    }

    override fun lockLandscape() {
        screenOrientationLiveData.lockLandscape()
    }

    override fun lockPortrait() {
        screenOrientationLiveData.lockPortrait()
    }

    override fun onScreenModeChanged(mode: ScreenMode) {
        switchFullScreenLiveData.onScreenModeChanged(mode)
    }

    override fun setOrientationFlag(flag: Boolean) {
        screenOrientationLiveData.applyOrientationFlag(flag)
    }

    /**
     * The StateListener start and stop callbacks run the same code as the view's start and stop
     * hooks, so the counter update and the connection stop also happen through this route.
     */
    override fun onStarted() = viewOnStart()

    override fun onStopped() = viewOnStop()

    // The forms the screens call. The grid stays in portrait and turns its tiles itself.
    fun onGridOpened() = lockPortrait()

    /**
     * onScreenOpened, resetScreenState and resetScreen all call lockLandscape, so they behave the
     * same.
     */
    fun onScreenOpened() = lockLandscape()

    fun resetScreenState() = lockLandscape()

    fun resetScreen() = lockLandscape()

    /**
     * The boolean goes unchanged to applyOrientationFlag, which decides what true and false mean.
     */
    fun setScreenLocked(locked: Boolean) = setOrientationFlag(locked)

    fun setScreenMode(mode: ScreenMode) = onScreenModeChanged(mode)

    fun setFullScreenState(mode: ScreenMode) = onScreenModeChanged(mode)
}
