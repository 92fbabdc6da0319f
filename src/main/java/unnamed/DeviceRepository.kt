/*
 * Keeps two device lists in the devices shared preferences. The found desktops are replaced as a
 * whole by updateDevices or changed one at a time by addDevice. The user's saved desktops are
 * stored alongside the bound device id and a few flags. Saved devices are read from preferences on
 * every use, while the found list is also kept in memory. When either list changes through
 * updateDevices or saveDevice, the merged list is posted to ldConnectedDevices. findDevice and
 * saveServices match saved devices to announced services by id and copy in the service's
 * addresses.
 */
package unnamed

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.github.druk.rx2dnssd.BonjourService
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtenia.android.streamdeck.entity.ConnectedDeviceEntity
import com.valtenia.android.streamdeck.entity.ElgatoServiceEntity

interface DeviceRepo {
    val ldConnectedDevices: LiveData<List<ConnectedDeviceEntity>>
    fun updateDevices(devices: List<ConnectedDeviceEntity>)
    fun hasDevices(): Boolean
    fun savedDevices(): List<ConnectedDeviceEntity>
    fun saveDevice(device: ConnectedDeviceEntity)
    fun bindDevice(deviceUuid: String)
    fun saveServices(services: List<ElgatoServiceEntity>)
    fun findDevice(services: List<ElgatoServiceEntity>): ConnectedDeviceEntity?
}

/**
 * The desktops found on the network and the ones the user saved, kept as Gson JSON in shared
 * preferences so both lists survive restarts. Tokens and alternative addresses are @Transient and
 * are not kept.
 */
class DeviceRepository(
    context: Context,
    private val gson: Gson
) : DeviceRepo {

    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    private val listType = object : TypeToken<List<ConnectedDeviceEntity>>() {}.type

    /**
     * Loaded once at construction, so the found devices of the previous run are listed until the
     * first update.
     */
    private var foundDevices: List<ConnectedDeviceEntity> = readDevices(KEY_FOUND_DEVICES)

    /**
     * The found devices, then the saved ones not found now (a scanned desktop has no name and
     * shows its address).
     */
    private val listedDevices get() = foundDevices + savedDevices().filter { saved -> foundDevices.none { it.id == saved.id } }
    private val _ldConnectedDevices = MutableLiveData(listedDevices)
    override val ldConnectedDevices: LiveData<List<ConnectedDeviceEntity>>
        get() = _ldConnectedDevices

    /**
     * Synchronized with the other writers, so read-modify-write sequences on this instance do not
     * interleave; addDevice and saveConnectedDevice re-enter the same lock.
     */
    @Synchronized
    override fun updateDevices(devices: List<ConnectedDeviceEntity>) {
        foundDevices = devices
        writeDevices(KEY_FOUND_DEVICES, devices)
        // postValue may be called from any thread; if several posts land before the main thread
        // runs, observers see only the last one.
        _ldConnectedDevices.postValue(listedDevices)
    }

    /**
     * A desktop announced over Bonjour joins the found list, replacing an earlier entry with its id;
     * one reported lost leaves it.
     */
    @Synchronized
    fun addDevice(service: BonjourService) {
        val device = service.toConnectedDeviceEntity()
        // Example: with found [A, B], an announcement for B moves it to the end, giving [A, B'],
        // and a lost report for B gives [A].
        updateDevices(foundDevices.filter { it.id != device.id } + listOfNotNull(device.takeUnless { service.isLost }))
    }

    /**
     * Also true once a QR connection has been recorded, even when both lists are empty.
     */
    override fun hasDevices(): Boolean =
        foundDevices.isNotEmpty() || savedDevices().isNotEmpty() || preferences.getBoolean(KEY_CONNECTED_BY_QR, false)

    override fun savedDevices(): List<ConnectedDeviceEntity> = readDevices(KEY_SAVED_DEVICES)

    @Synchronized
    override fun saveDevice(device: ConnectedDeviceEntity) {
        // A device saved again replaces its old entry and moves to the end of the list.
        writeDevices(KEY_SAVED_DEVICES, savedDevices().filter { it.id != device.id } + device)
        _ldConnectedDevices.postValue(listedDevices)
    }

    override fun bindDevice(deviceUuid: String) {
        preferences.edit().putString(KEY_BOUND_DEVICE, deviceUuid).apply()
    }

    /**
     * Saves the found device with this id and binds it, so the grid connects to it next.
     */
    @Synchronized
    fun saveConnectedDevice(deviceUuid: String) {
        // An id that is not in the found list is still bound, without being saved.
        foundDevices.firstOrNull { it.id == deviceUuid }?.let { saveDevice(it) }
        bindDevice(deviceUuid)
    }

    fun setConnectionEnabled(enabled: Boolean) {
        preferences.edit().putBoolean(KEY_CONNECTION_ENABLED, enabled).apply()
    }

    fun isConnectionEnabled(): Boolean = preferences.getBoolean(KEY_CONNECTION_ENABLED, true)

    fun setConnectedByQr(connectedByQr: Boolean) {
        preferences.edit().putBoolean(KEY_CONNECTED_BY_QR, connectedByQr).apply()
    }

    fun saveUser(user: String) {
        preferences.edit().putString(KEY_USER, user).apply()
    }

    /**
     * Saved devices take the addresses and ports their desktops announce now.
     */
    @Synchronized
    override fun saveServices(services: List<ElgatoServiceEntity>) {
        // Devices that match no service keep their entry. Unlike saveDevice, nothing is posted to
        // ldConnectedDevices.
        writeDevices(KEY_SAVED_DEVICES, savedDevices().map { device ->
            services.firstOrNull { it.identifier == device.id }?.let { device.withAddressesOf(it) } ?: device
        })
    }

    /**
     * The bound device first, then the other saved ones: the first whose desktop is among the
     * services, with that service's addresses.
     */
    override fun findDevice(services: List<ElgatoServiceEntity>): ConnectedDeviceEntity? {
        val boundId = preferences.getString(KEY_BOUND_DEVICE, "")
        // Sorting descending on a boolean puts the bound device first, and the stable sort keeps
        // the others in saved order. Example: with saved [A, B] and B bound, B is tried first,
        // then A.
        return savedDevices()
            .sortedByDescending { it.id == boundId }
            .firstNotNullOfOrNull { device ->
                services.firstOrNull { it.identifier == device.id }?.let { device.withAddressesOf(it) }
            }
    }

    private fun ConnectedDeviceEntity.withAddressesOf(service: ElgatoServiceEntity): ConnectedDeviceEntity {
        val addresses = service.ip_addresses.orEmpty()
        // A service without a port keeps the device's own port.
        val port = service.port ?: port
        // With no announced addresses only the port changes; the address and the alternatives stay
        // as they were.
        if (addresses.isEmpty()) return copy(port = port)
        // Example: addresses [a1, a2] with port 9 give address a1 and alternatives [(a2, 9)].
        return copy(
            address = addresses.first(),
            port = port,
            alternativeAddresses = addresses.drop(1).map { it to port }
        )
    }

    /**
     * A missing key gives an empty list.
     */
    private fun readDevices(key: String): List<ConnectedDeviceEntity> =
        preferences.getString(key, null)?.let { gson.fromJson<List<ConnectedDeviceEntity>>(it, listType) }
            ?: emptyList()

    private fun writeDevices(key: String, devices: List<ConnectedDeviceEntity>) {
        // apply writes to disk in the background, but later reads in this process already see the
        // new value.
        preferences.edit().putString(key, gson.toJson(devices, listType)).apply()
    }

    companion object {
        private const val PREFERENCES = "devices"
        private const val KEY_FOUND_DEVICES = "found_devices"
        private const val KEY_SAVED_DEVICES = "saved_devices"
        private const val KEY_BOUND_DEVICE = "bound_device"
        private const val KEY_CONNECTION_ENABLED = "connection_enabled"
        private const val KEY_CONNECTED_BY_QR = "connected_by_qr"
        private const val KEY_USER = "user"
    }
}
