/*
 * Drives a button-grid screen that talks to a PC over Wi-Fi. Each Wi-Fi reconnect or view resume
 * calls connect(), which passes a chain of checks: Wi-Fi, subscriptions, rating prompt, known
 * devices, existing connection and token. It then starts the current device, discovers and
 * auto-connects a saved one, or fires a SingleEvent for the screen. Subscriptions made in
 * viewOnCreate keep the adapter in step with button data and connection state, and save each
 * device once it connects. All Rx subscriptions go into the base class's disposables.
 */
package com.valtenia.android.streamdeck.ui.grid

import android.content.Context
import android.view.MotionEvent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.viewModelScope
import com.valtenia.android.streamdeck.entity.ConnectedDeviceEntity
import com.valtenia.android.streamdeck.ui.base.BaseViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit
import unnamed.AutoRotation
import unnamed.ButtonDataReceiver
import unnamed.CommandSender
import unnamed.CommunicationContext
import unnamed.ConnectionManager
import unnamed.DeviceRepo
import unnamed.DimensionProvider
import unnamed.ElgatoDiscoveryRepo
import unnamed.Logger
import unnamed.SharedDataRepo
import unnamed.SingleEvent
import unnamed.SubscriptionRepo
import unnamed.WifiCheck
import unnamed.WifiStateSource

/**
 * AutoRotation is delegated to the injected instance; onPause and onResume below call that same
 * instance explicitly.
 */
class GridViewModel(
  val adapter: GridAdapter,
  private val autoRotation: AutoRotation,
  private val communicationContext: CommunicationContext,
  private val subscriptionRepo: SubscriptionRepo,
  private val deviceRepo: DeviceRepo,
  private val packetCommunicationManager: ConnectionManager,
  private val elgatoDiscoveryRepo: ElgatoDiscoveryRepo,
  private val buttonDataReceiver: ButtonDataReceiver,
  private val commandSender: CommandSender,
  private val systemRepo: DimensionProvider,
  private val sharedDataRepo: SharedDataRepo,
  wifiEvent: WifiStateSource,
  private val wifiCheck: WifiCheck,
  private val context: Context
) : BaseViewModel(), AutoRotation by autoRotation {
  /**
   * Each event is fired either from connect() or from the manager-state subscription; what it
   * shows is left to its observer.
   */
  val noServicesEvent = SingleEvent()
  val noDeviceEvent = SingleEvent()
  val runningEvent = SingleEvent()
  val failedEvent = SingleEvent()
  val notAvailableEvent = SingleEvent()
  val ratingEvent = SingleEvent()
  val subscriptionEvent = SingleEvent()

  /**
   * Wi-Fi is watched from construction rather than from view creation, and only a true (connected)
   * value leads to connect().
   */
  init {
    disposables.add(wifiEvent.observe()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { onWifiStateChanged(it) }
    )
  }

  private fun onWifiStateChanged(connected: Boolean) {
    if (connected) {
      connect()
    }
  }

  /**
   * Count 0 needs 5 days since lastRating and counts 1 and 2 need 30 days. From count 3 on it is
   * never due, so with the increment in shouldShowRatingPrompt at most three prompts occur.
   */
  private fun isRatingDue(count: Int, lastRating: Long): Boolean {
    val curTime = System.currentTimeMillis()
    return when (count) {
      1, 2 -> (lastRating + TimeUnit.DAYS.toMillis(30)) < curTime
      0 -> (lastRating + TimeUnit.DAYS.toMillis(5)) < curTime
      else -> false
    }
  }

  /**
   * The rating check runs before the device check, so ratingEvent may fire in the same pass as
   * notAvailableEvent. Any exception is logged, not rethrown.
   */
  fun connect() = launch(onError = { Logger.error(it) }) {
    if (!wifiCheck.check(context)) {
      return@launch
    }
    if (subscriptionRepo.subscriptions().isEmpty()) {
      subscriptionEvent.fire()
      return@launch
    }

    if (shouldShowRatingPrompt()) {
      ratingEvent.fire()
    }
    if (!deviceRepo.hasDevices()) {
      notAvailableEvent.fire()
      return@launch
    }

    // An existing connection ends the pass, so repeated resumes do not reconnect.
    if (communicationContext.isConnected()) {
      return@launch
    }

    // With a token, the device already held by the context is started and discovery is skipped.
    if (hasToken()) {
      startCameraDevice()
      return@launch
    }

    // A null or empty saved list fires runningEvent instead of starting discovery.
    deviceRepo.savedDevices().run {
      if (isNullOrEmpty()) {
        runningEvent.fire()
        return@launch
      }
      startSavedDevice()
    }
  }

  private fun shouldShowRatingPrompt(): Boolean {
    val curTime = System.currentTimeMillis()
    val lastRating = sharedDataRepo.lastRatingTime
    val ratingEnabled = sharedDataRepo.ratingEnabled
    val count = sharedDataRepo.ratingCount

    if (!ratingEnabled) {
      return false // Never rate
    }

    // Zero means no time was recorded. The first call only stores now, so the earliest prompt
    // comes 5 days later and also needs 30 or more sessions.
    if (lastRating == 0L) {
      // first run, save current time
      sharedDataRepo.lastRatingTime = curTime
      return false
    } else if (isRatingDue(count, lastRating) && sharedDataRepo.sessionCount >= 30) {
      sharedDataRepo.lastRatingTime = curTime
      sharedDataRepo.ratingCount = count + 1
      return true
    }
    return false
  }

  /**
   * blockingFirst blocks the calling thread until the device-state stream emits once; an empty
   * token counts as none.
   */
  private fun hasToken(): Boolean = communicationContext.deviceState().blockingFirst().token != ""

  /**
   * Each call adds four new subscriptions, so calling it more than once would double every refresh
   * and update.
   */
  fun subscribeToStreams() {
    disposables.addAll(
        createButtonSubscription(),
        createRefreshSubscription(),
        createSaveSubscription(),
        createCommunicationSubscription()
    )
  }

  fun createCommunicationSubscription(): Disposable = packetCommunicationManager.stateChanges()
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({
        // Only RUNNING, CONNECTING and FAILED are acted on; any other state is ignored.
        when (it) {
          ConnectionManager.ManagerState.RUNNING -> noServicesEvent.fire()
          ConnectionManager.ManagerState.CONNECTING -> Logger.info(
              "Try connecting to PC on ${packetCommunicationManager.address()} attempt...")
          ConnectionManager.ManagerState.FAILED -> failedEvent.fire()
          else -> Unit
        }
      }, { logConnectionError(it) })

  private fun logConnectionError(error: Throwable) = Logger.error(error)

  /**
   * Only true (connected) emissions pass. The save runs in a coroutine because the Rx callback
   * cannot suspend.
   */
  fun createSaveSubscription(): Disposable = communicationContext.connectionState()
      .filter { it }
      // Read as it connects: starting the connection clears the context's device at once.
      .map { communicationContext.device }
      .subscribe({ device -> launch { deviceRepo.saveDevice(device) } },
          { logSaveError(it) })

  private fun logSaveError(error: Throwable) = Logger.error(error)

  /**
   * A disconnect or any button-data change refreshes the whole adapter. The disconnect stream is
   * mapped to Unit so both merged sources share one element type.
   */
  fun createRefreshSubscription() =
      Observable.merge(
          communicationContext.connectionState().filter { !it }.map { Unit },
          buttonDataReceiver.dataChanges()
      )
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe({ adapter.refresh() }, { logServiceError(it) })

  private fun logServiceError(error: Throwable) = Logger.error(error)

  /**
   * A single index change updates just that item rather than refreshing all.
   */
  fun createButtonSubscription() =
      buttonDataReceiver.indexChanges().observeOn(AndroidSchedulers.mainThread())
          .subscribe({ adapter.updateItem(it) }, { logButtonError(it) })

  private fun logButtonError(error: Throwable) = Logger.error(error)

  override fun onCleared() {
    super.onCleared()
    elgatoDiscoveryRepo.stop()
  }

  /**
   * The grid position is mapped to a button index. DOWN sends true, UP or CANCEL sends false, and
   * other actions such as MOVE return without sending. Lookup or send failures are logged instead
   * of crashing.
   */
  fun onTouchEvent(position: Int, event: MotionEvent) {
    try {
      val index = buttonDataReceiver[adapter.mapPosition(position)].index
      val eventType = when (event.action) {
        MotionEvent.ACTION_DOWN -> true
        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> false
        else -> return
      }
      commandSender.sendButtonEvent(index, eventType)
    } catch (e: RuntimeException) {
      Logger.error("Failed on touch event with err. mess. ${e.message}")
    }
  }

  private suspend fun startCameraDevice() {
    // The device is read before launching, so the one present now is the one saved and started.
    val device = communicationContext.device
    launch {
      deviceRepo.saveDevice(device)
      viewModelScope.launch(Dispatchers.IO) {
        communicationContext.setConnected(true)
        startCommunication(device)
      }
    }
  }

  private suspend fun startCommunication(device: ConnectedDeviceEntity) {
    // The device is bound in the repo before the manager connects to it.
    deviceRepo.bindDevice(device.id)
    packetCommunicationManager.connect(device)
  }

  private suspend fun startSavedDevice() {

    // If discovery fails, cached services are used, so the services are still saved.
    val services = try {
      elgatoDiscoveryRepo.discover()
    } catch (e: Exception) {
      Logger.error("Failed to get services ${e.message} ")
      elgatoDiscoveryRepo.cachedServices()
    }

    deviceRepo.saveServices(services)
    // With auto-connect off, the work stops after the services are saved.
    if (communicationContext.autoConnectStream().blockingFirst().not()) return

    // Null when no saved device matches the services; then nothing connects and no event fires.
    val device: ConnectedDeviceEntity? = deviceRepo.findDevice(services)

    device?.run {
      communicationContext.connect(ByteArray(0), device)
      communicationContext.setConnected(true)
      startCommunication(device)
    }
  }

  /**
   * Tile size is min((W - rows*4)/3, (H - rows*6)/5) and is stored on systemRepo, then read back
   * for height. For W=1080, H=1920, rows=3: size = min(356, 380) = 356, width = (1080 - 1068)/4 =
   * 3, height = 1920 - (1780 + 18) = 122. width and height are passed in the margin and offset
   * slots.
   */
  fun calculateLayout(screenWidth: Int, screenHeight: Int,
      returnResults: (rows: Int, margin: Int, offset: Int) -> Unit) {
    val rows = systemRepo.rows
    val tilesPerRow = 4
    val margin = 1
    val width: Int = systemRepo.let {
      it.size = minOf((screenWidth - rows * tilesPerRow * margin) / (tilesPerRow - 1),
          (screenHeight - rows * 6 * margin) / 5)
      (screenWidth - it.size * (tilesPerRow - 1)) / tilesPerRow
    }
    val height: Int =
        screenHeight - (systemRepo.size * 5 + rows * 6 * margin)
    returnResults(rows, width, height)
  }

  override fun viewOnCreate() {
    subscribeToStreams()
  }

  override fun viewOnResume() {
    connect()
  }

  /**
   * The command sender runs only between view start and stop.
   */
  override fun viewOnStart() {
    commandSender.start()
  }

  override fun viewOnStop() {
    super.viewOnStop()
    commandSender.stop()
  }

  /**
   * The annotation lets a registered lifecycle observer call these; both forward to autoRotation.
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
  override fun onPause() {
    autoRotation.onPause()
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
  override fun onResume() {
    autoRotation.onResume()
  }
}
