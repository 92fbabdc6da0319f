/*
 * Three BehaviorSubjects hold the current device, the connected flag and the auto-connect flag,
 * each with a starting value, so every new subscriber gets the present state at once. setup,
 * connect and clear always write the id, the device and the flag together; they differ only in the
 * connected value they leave.
 */
package unnamed

import com.valtenia.android.streamdeck.entity.ConnectedDeviceEntity
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * Holds the device the app is connected to (or is about to connect to) and the id that the desktop
 * gave for the connection.
 */
class CommunicationContext {

    private val deviceSubject = BehaviorSubject.createDefault(ConnectedDeviceEntity())
    private val connectedSubject = BehaviorSubject.createDefault(false)
    private val autoConnectSubject = BehaviorSubject.createDefault(true)

    /**
     * The id from the desktop's DATA ping; commands to the desktop carry it.
     */
    @Volatile
    var id: UByteArray = UByteArray(0)
        private set

    /**
     * Never null, because the subject starts with an empty entity and only ever receives entities.
     */
    val device: ConnectedDeviceEntity
        get() = deviceSubject.value!!

    /**
     * The connection runs: the device and the id it was given.
     */
    fun setup(id: UByteArray, device: ConnectedDeviceEntity) {
        this.id = id
        deviceSubject.onNext(device)
        setConnected(true)
    }

    /**
     * Sets the device to connect to next (e.g. a scanned one), not yet connected.
     */
    fun connect(id: ByteArray, device: ConnectedDeviceEntity) {
        // Unlike setup, this leaves the connection marked as not running.
        this.id = id.asUByteArray()
        deviceSubject.onNext(device)
        setConnected(false)
    }

    fun clear() {
        id = UByteArray(0)
        deviceSubject.onNext(ConnectedDeviceEntity())
        setConnected(false)
    }

    /**
     * Forgets the device, so the next connect starts afresh.
     */
    fun resetConnection() = clear()

    fun isConnected(): Boolean = connectedSubject.value!!

    fun setConnected(connected: Boolean) = connectedSubject.onNext(connected)

    /**
     * A subscriber first gets the current value and then only real changes: calling
     * setConnected(false) twice in a row emits once.
     */
    fun connectionState(): Observable<Boolean> = connectedSubject.distinctUntilChanged()

    /**
     * Replays the current device to each new subscriber.
     */
    fun deviceState(): Observable<ConnectedDeviceEntity> = deviceSubject.hide()

    /**
     * The same stream as [deviceState].
     */
    fun deviceObservable(): Observable<ConnectedDeviceEntity> = deviceState()

    fun setAutoConnect(isAutoConnect: Boolean) = autoConnectSubject.onNext(isAutoConnect)

    /**
     * Whether a saved device is connected to on its own.
     */
    fun autoConnectStream(): Observable<Boolean> = autoConnectSubject.hide()
}
