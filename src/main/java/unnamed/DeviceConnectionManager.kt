package unnamed

import com.valtenia.android.streamdeck.entity.ConnectedDeviceEntity
import com.valtenia.android.streamdeck.entity.Packet
import com.valtenia.android.streamdeck.entity.PayloadIdentificationData
import com.valtenia.android.streamdeck.entity.PayloadIdentificationDataExtras
import com.google.gson.Gson
import com.microsoft.appcenter.crashes.Crashes
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import timber.log.Timber

/*
 * Manages the lifecycle of a device connection (CTRL → DATA handshake),
 * propagating state through stateSubject
 * and cleaning up all resources on stop or failure.
 *
 * Flow after [connect]:
 *  1. CONNECTING state emitted immediately.
 *  2. On CTRL WANT HELO: send CTRL → on CTRL NOTE HELO: open DATA
 *     → on DATA WANT HELO: send WANT DATA packet
 *     → on DATA NOTE PING: RUNNING state emitted, connection established.
 *  3. If RUNNING state is not reached within 10 sec the connection is reset.
 *  4. KeepAlive push is handled separately: every NOTE PING with QOS_REQ flag received
 *     on either channel is answered with a NOTE PING on the CTRL socket, keeping
 *     the connection alive without involving the main state machine.
 *
 * On connection loss it restarts the connection.
 * Stops attempts after [MAX_DEVICE_ATTEMPTS] retries and emits a [ConnectionManager.ManagerState.FAILED] to
 * inform UI state.
 *
 * On [stop] or final failure [releaseResources] will be called to release all resources.
 * */

internal class DeviceConnectionManager(
    private val ctrlRepo: PacketCommunicationRepo,
    private val dataRepo: PacketCommunicationRepo,
    private val systemRepo: DimensionProvider,
    private val gson: Gson,
    private val communicationContext: CommunicationContext,
    private val buttonDataReceiver: ButtonDataReceiver
) : ConnectionManager {

    /**
     * reset() increments before comparing, so nine restarts are tried and the tenth failure emits
     * FAILED.
     */
    companion object {
        /** Maximum number of connection re-attempts before emitting FAILED state. */
        private const val MAX_DEVICE_ATTEMPTS = 9
    }

    //Track state of this Manager to inform external users
    private val stateSubject: BehaviorSubject<ConnectionManager.ManagerState> =
        BehaviorSubject.createDefault(ConnectionManager.ManagerState.STOPPED)

    /** Observable stream of connection-manager lifecycle states without repeated values. */
    private val stateObservable: Observable<ConnectionManager.ManagerState> = stateSubject
        .observeOn(Schedulers.computation())
        .distinctUntilChanged()

    //lives as long as this manager
    private val stateSubscriptions = CompositeDisposable()

    //cleared on each release of resources
    private val connectionSubscriptions = CompositeDisposable()

    //track number of retries
    private val retryCount = AtomicInteger(0)

    //address of the device last asked for
    @Volatile
    private var deviceAddress = ""

    /**
     * These subscriptions are never cleared by releaseResources, so logging and the button-data
     * cleanup keep working across every reconnect and after FAILED.
     */
    init {
        stateSubscriptions.addAll(
            stateObservable.subscribe { Timber.d("STATE MANAGER: ${it.name}") },
            ctrlRepo.getState().subscribe { Timber.d("STATE CTRL: ${it.name}") },
            dataRepo.getState().subscribe { Timber.d("STATE DATA: ${it.name}") },
            createStateWatcher()
        )
    }


    override fun getStateObservable() = stateObservable

    override fun connect(deviceEntity: ConnectedDeviceEntity) {
        // Only an explicit connect restores the full retry budget; restarts from reset keep
        // counting.
        retryCount.set(0)
        startConnection(deviceEntity)
    }

    override fun getRetryCount() = retryCount.get()

    override fun address() = deviceAddress

    /**
     * Attempting to open connection to provided device
     * */
    private fun startConnection(entity: ConnectedDeviceEntity) {
        //At start - stop all connections
        stop()
        deviceAddress = entity.address

        //Update State to inform that connection started
        stateSubject.onNext(ConnectionManager.ManagerState.CONNECTING)

        // Added after stop() has cleared the previous attempt's subscriptions, so no stale handler
        // from an earlier attempt reacts to the new sockets, and before CTRL opens, so none of its
        // packets passes unseen.
        connectionSubscriptions
            .addAll(
                createCtrlSubscription(entity.token),
                createDataSubscription(entity.address, entity.port),
                createDataPingSubscription(entity),
                createKeepAliveSubscription(),
                createFailureWatcher(entity),
                createConnectTimeout(entity)
            )

        //Re-init Ctrl repo
        ctrlRepo.start(entity.address, entity.port)
    }

    /**
     * Send CTRL identification on the first WANT HELO from the CTRL channel
     * */
    private fun createCtrlSubscription(token: String) = ctrlRepo.getPackets()
        .filter { it.intent == Packet.Intent.WANT && it.command == Packet.Command.HELO }
        .firstElement()
        .map { systemRepo.appId to systemRepo.buttonSizePx }
        .map { (appId, buttonSizePx) ->
            val info = gson.toJson(
                PayloadIdentificationData(
                    PayloadIdentificationDataExtras(
                        token,
                        appId
                    ),
                    buttonSizePx,
                    buttonSizePx
                )
            )

            // The encoded byte length, not the character count of the JSON, goes into the packet's
            // length field.
            val ctrl = info.encodeToUByteArray()

            //id field is the app id padded with zero chars to 20 characters
            Packet(
                Packet.Intent.WANT,
                Packet.Command.CTRL,
                Packet.Flag.EMPTY.code,
                ctrl.size.toUInt(),
                appId.padEnd(20, '\u0000').encodeToUByteArray(),
                ctrl
            )
        }
        .doOnSuccess { packet -> ctrlRepo.writePacket(packet) }
        .subscribe({}, { Timber.e(it) })

    /**
     * On the first NOTE HELO from the CTRL channel open the DATA repo on provided port
     * and send WANT DATA once the DATA channel sends WANT HELO
     * */
    private fun createDataSubscription(address: String, port: Int) = ctrlRepo.getPackets()
        .filter() { it.intent == Packet.Intent.NOTE && it.command == Packet.Command.HELO }
        .firstElement()
        .map {
            // WANT DATA reuses the id that the device sent in its NOTE HELO.
            Packet(
                Packet.Intent.WANT,
                Packet.Command.DATA,
                Packet.Flag.EMPTY.code,
                0u,
                it.id
            )
        }
        .doOnSuccess { dataRepo.start(address, port) }
        // DATA is opened only after CTRL has answered HELO, and the prepared WANT DATA is sent
        // only when DATA itself asks for HELO (watched from the start, so the ask can't be missed).
        .zipWith(
            dataRepo.getPackets()
                .filter() { it.intent == Packet.Intent.WANT && it.command == Packet.Command.HELO }
                .firstElement(),
            BiFunction { wantDataPacket: Packet, _: Packet -> wantDataPacket }
        )
        .doOnSuccess { packet -> dataRepo.writePacket(packet) }
        .subscribe({}, { Timber.e(it) })

    /**
     * One second after the FAILED or STOPPED state clear the received button data.
     * */
    private fun createStateWatcher() = stateObservable
        .distinctUntilChanged()
        .transformIf(
            { it == ConnectionManager.ManagerState.FAILED || it == ConnectionManager.ManagerState.STOPPED },
            { Observable.just(it).delay(1, TimeUnit.SECONDS) }
        )
        .subscribe({ buttonDataReceiver.clear() }, { Timber.e(it) })

    /**
     * Failure watcher observes Data and Ctrl repositories FAILED states
     * */
    private fun createFailureWatcher(deviceEntity: ConnectedDeviceEntity) =
        Observable.merge(dataRepo.getState(), ctrlRepo.getState())
            .filter { it == PacketCommunicationRepo.RepoState.FAILED }
            .firstElement()
            .subscribe({ reset(deviceEntity) }, { Timber.e(it) })

    /**
     * Answers each NOTE PING with QOS_REQ flag from either channel with a NOTE PING on the CTRL channel
     * */
    private fun createKeepAliveSubscription() = Flowable.merge(dataRepo.getPackets(), ctrlRepo.getPackets())
        .filter { it.intent == Packet.Intent.NOTE && it.command == Packet.Command.PING }
        //Keep-alive autoResponses implementation
        .filter { Packet.Flag.QOS_REQ.code == (it.flag and Packet.Flag.QOS_REQ.code) }
        .subscribe(
            {
                // Replies always go out on CTRL, even for pings from DATA. The reply echoes the
                // ping's id and keeps only the QOS_MASK bits of its flag.
                ctrlRepo.writePacket(
                    Packet(
                        Packet.Intent.NOTE,
                        Packet.Command.PING,
                        it.flag and Packet.Flag.QOS_MASK.code,
                        0u,
                        it.id
                    )
                )
            },
            { Timber.e(it) }
        )

    /**
     * When we receive information from DATA channel we are ready to talk.
     * */
    private fun createDataPingSubscription(deviceEntity: ConnectedDeviceEntity) = dataRepo.getPackets()
        .filter { it.intent == Packet.Intent.NOTE && it.command == Packet.Command.PING }
        .firstElement()
        .subscribe(
            {
                // Emitting RUNNING also satisfies the connect timeout's wait, so that timer no
                // longer resets the connection.
                stateSubject.onNext(ConnectionManager.ManagerState.RUNNING)
                // Cleared here so that a later connection loss gets the full nine restarts again.
                retryCount.set(0)
                // The context gets a copy with an empty token and an empty device list, plus the
                // id from the DATA ping.
                communicationContext.setup(
                    it.id,
                    deviceEntity.copy(token = "", alternativeAddresses = arrayListOf())
                )
            },
            { Timber.e(it) }
        )

    /**
     * When waiting 10 sec for the RUNNING state fails - [reset] the connection
     * */
    private fun createConnectTimeout(deviceEntity: ConnectedDeviceEntity) =
        getStateObservable()
            .filter { it == ConnectionManager.ManagerState.RUNNING }
            .firstElement()
            .timeout(10, TimeUnit.SECONDS)
            .subscribe(
                {},
                { reset(deviceEntity) }
            )

    /**
     * Stop connection, cleanup all streams and emit STOPPED state
     * */
    override fun stop() {
        // startConnection calls this, so every attempt passes through STOPPED before CONNECTING.
        // The state watcher therefore also schedules a button-data clear on each retry.
        stateSubject.onNext(ConnectionManager.ManagerState.STOPPED)
        releaseResources()
    }

    /**
     * Adds +1 to current [retryCount] and restarts the connection.
     *
     * When [MAX_DEVICE_ATTEMPTS] is exceeded the connection is assumed dead: FAILED state is emitted,
     * the error is reported and all resources are released.
     * */
    private fun reset(entity: ConnectedDeviceEntity) {
        // Worked example: on the first failure the count becomes 1 and the connection restarts. On
        // the tenth failure the count becomes 10, which is above 9, so FAILED is emitted.
        if (retryCount.incrementAndGet() <= MAX_DEVICE_ATTEMPTS) {
            Timber.i("Try on lost connect - ${retryCount.get()}")
            startConnection(entity.toReconnectEntity())
        } else {
            val message = "Connection was failed after ${retryCount.get()} attempts. User can see failed dialog."
            Timber.i(message)
            // stop() is not called on this path, so the last state stays FAILED rather than
            // STOPPED.
            stateSubject.onNext(ConnectionManager.ManagerState.FAILED)
            Crashes.trackError(
                RuntimeException(message),
                ErrorCategory.COMMUNICATION.toProperties(),
                null
            )
            releaseResources()
        }
    }

    /**
     * Release all connection subscriptions, stop all repositories and clear the communication context
     * */
    private fun releaseResources() {
        // Only per-attempt subscriptions are cleared. The state subscriptions made in init
        // survive.
        connectionSubscriptions.clear()
        ctrlRepo.stop()
        dataRepo.stop()
        communicationContext.clear()
    }
}
