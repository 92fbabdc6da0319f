/*
 * Finds desktops on the local network by browsing Bonjour services for at most three seconds, and
 * turns each service into the entities that callers use. findDevices and discover both run browse.
 * findDevices falls back to the list kept in lastServices when browsing fails or finds nothing,
 * while discover lets the failure through. stop ends a running browse early through stopSignal,
 * and cachedServices only reads lastServices without browsing.
 */
package unnamed

import android.content.Context
import com.github.druk.rx2dnssd.BonjourService
import com.valtenia.android.streamdeck.entity.ConnectedDeviceEntity
import com.valtenia.android.streamdeck.entity.ElgatoServiceEntity
import io.reactivex.processors.PublishProcessor
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

interface ElgatoDiscoveryRepo {
    suspend fun findDevices(): List<ConnectedDeviceEntity>
    suspend fun discover(): List<ElgatoServiceEntity>
    fun cachedServices(): List<ElgatoServiceEntity>
    fun stop()
}

/**
 * Browses Bonjour for desktops for a few seconds at a time and keeps the last ones found, which
 * stand in when a later discovery fails or finds nothing.
 */
class ElgatoDiscoveryRepository(context: Context) : ElgatoDiscoveryRepo {

    private val bonjourDiscovery = BonjourDiscover(context)
    /**
     * A PublishProcessor keeps no past signals, so stop reaches only a browse already subscribed;
     * a stop sent before browse starts is lost.
     */
    private val stopSignal = PublishProcessor.create<Unit>()

    /**
     * Written from the Rx callback in doOnNext and from browse, and read by cachedServices on any
     * thread; Volatile makes each new list visible. Lists are always replaced whole, never changed
     * in place.
     */
    @Volatile
    private var lastServices: List<BonjourService> = emptyList()

    /**
     * The desktops found now, or the last ones found when discovery fails.
     */
    override suspend fun findDevices(): List<ConnectedDeviceEntity> {
        val services = try {
            browse()
        } catch (e: Exception) {
            Logger.error("Discovery failed, using the last desktops found. ${e.message}")
            // Also covers the "No desktops found" error from browse, so an empty search returns
            // the previous desktops, which may be an empty list.
            lastServices
        }
        return services.map { it.toConnectedDeviceEntity() }
    }

    override suspend fun discover(): List<ElgatoServiceEntity> = browse().map { it.toElgatoServiceEntity() }

    override fun cachedServices(): List<ElgatoServiceEntity> = lastServices.map { it.toElgatoServiceEntity() }

    /**
     * Ends a running discovery early; it then answers with what it found so far.
     */
    override fun stop() {
        stopSignal.onNext(Unit)
    }

    fun stopDiscovery() = stop()

    /**
     * One entry per service name, the latest report winning, lost ones left out. Throws when
     * nothing is found.
     */
    private suspend fun browse(): List<BonjourService> {
        // The chain ends on whichever comes first, a stop signal or three seconds, and toList then
        // hands every report to the coroutine. For example, reports A found, B found, A lost give
        // associateBy {A: lost, B: found}, so the result is [B].
        val found = suspendCancellableCoroutine<List<BonjourService>> { continuation ->
            val disposable = bonjourDiscovery.browseDevices()
                // Each desktop found is kept at once, so a discovery that a stop or its screen's end
                // cuts short still leaves it for the next one's fallback.
                .doOnNext { service -> if (!service.isLost) lastServices = lastServices.filter { it.serviceName != service.serviceName } + service }
                .takeUntil(stopSignal)
                .take(DISCOVERY_SECONDS, TimeUnit.SECONDS)
                .toList()
                .subscribe(
                    { continuation.resume(it.associateBy { service -> service.serviceName }.values.filter { service -> !service.isLost }) },
                    { continuation.resumeWithException(it) }
                )
            // Cancelling the waiting coroutine disposes the subscription, so the browse stops
            // instead of running on.
            continuation.invokeOnCancellation { disposable.dispose() }
        }
        // An empty result becomes an error, so findDevices falls back and discover fails.
        if (found.isEmpty()) throw IllegalStateException("No desktops found")
        // A complete result replaces everything kept, including desktops that doOnNext added along
        // the way.
        lastServices = found
        return found
    }

    companion object {
        private const val DISCOVERY_SECONDS = 3L
    }
}

/**
 * Takes only the IPv4 host address, so the list has one entry or none.
 */
private fun BonjourService.addresses(): List<String> = listOfNotNull(inet4Address?.hostAddress)

fun BonjourService.toElgatoServiceEntity() = ElgatoServiceEntity(serviceName, addresses(), port)

fun BonjourService.toConnectedDeviceEntity(): ConnectedDeviceEntity {
    val addresses = addresses()
    // Without an IPv4 address the entity gets an empty address, and the service name serves as
    // both id and display name.
    return ConnectedDeviceEntity(
        id = serviceName,
        address = addresses.firstOrNull() ?: "",
        port = port,
        alternativeAddresses = addresses.drop(1).map { it to port },
        deviceName = serviceName
    )
}
