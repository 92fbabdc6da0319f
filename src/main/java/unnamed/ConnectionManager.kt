/*
 * Declares the contract for a connection whose progress flows through an observable of four
 * states, and a helper that rotates a device's addresses for the next retry.
 */
package unnamed

import com.valtenia.android.streamdeck.entity.ConnectedDeviceEntity
import io.reactivex.Observable

/**
 * Connects to a desktop over its CTRL and DATA channels and tells the state of that connection.
 */
interface ConnectionManager {

    enum class ManagerState {
        STOPPED,
        CONNECTING,
        RUNNING,
        FAILED
    }

    fun connect(deviceEntity: ConnectedDeviceEntity)

    fun stop()

    fun getStateObservable(): Observable<ManagerState>

    /**
     * The same stream as [getStateObservable].
     */
    fun stateChanges(): Observable<ManagerState> = getStateObservable()

    /**
     * The address of the desktop last asked for.
     */
    fun address(): String

    fun getRetryCount(): Int
}

/**
 * The entity for the next attempt: the first alternative address becomes the main one and the
 * main one goes to the end, so restarts go round every address the desktop gave.
 */
fun ConnectedDeviceEntity.toReconnectEntity(): ConnectedDeviceEntity {
    // With no alternatives the same entity comes back, and every retry uses one address.
    if (alternativeAddresses.isEmpty()) return this
    val (nextAddress, nextPort) = alternativeAddresses.first()
    // Example: main M:1 with alternatives [A:2, B:3] becomes main A:2 with [B:3, M:1]; three calls
    // bring M:1 back.
    return copy(
        address = nextAddress,
        port = nextPort,
        alternativeAddresses = alternativeAddresses.drop(1).plus(address to port)
    )
}
