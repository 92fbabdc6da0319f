/*
 * Keeps one TCP connection, writes packets to it, and publishes the packets it reads back as Rx
 * streams. start tears down any previous connection, then connects and reads on a coroutine.
 * closeSocket cancels and replaces the SupervisorJob, so the jobs of an old connection end with
 * it. socket, source and sink are shared state that the connecting job sets and closeSocket
 * clears.
 */
package unnamed

import com.valtenia.android.streamdeck.entity.Packet
import com.microsoft.appcenter.crashes.Crashes
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.processors.PublishProcessor
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okio.BufferedSink
import okio.BufferedSource
import okio.buffer
import okio.sink
import okio.source
import java.math.BigInteger
import java.net.Socket
import java.nio.ByteBuffer
import kotlin.coroutines.CoroutineContext

class PacketCommunicationRepoImpl(private val tag: LogTag) : PacketCommunicationRepo, CoroutineScope {

    private var socket: Socket? = null
    private var source: BufferedSource? = null
    private var sink: BufferedSink? = null

    /**
     * Every ordinary packet goes here, and onBackpressureBuffer keeps all of them, without bound,
     * for a slow subscriber.
     */
    private val packetProcessor: PublishProcessor<Packet> = PublishProcessor.create()
    private val packets: Flowable<Packet> =
        packetProcessor.onBackpressureBuffer().observeOn(Schedulers.computation())

    /**
     * Animation packets go here, and onBackpressureLatest keeps only the newest one when the
     * subscriber lags, so older frames are dropped.
     */
    private val dropPacketProcessor: PublishProcessor<Packet> = PublishProcessor.create()
    private val droppedPackets: Flowable<Packet> =
        dropPacketProcessor.onBackpressureLatest().observeOn(Schedulers.computation())

    /**
     * A new subscriber gets the current state at once, and distinctUntilChanged hides repeats, so
     * two STOPPED in a row show once.
     */
    private val stateSubject: BehaviorSubject<PacketCommunicationRepo.RepoState> =
        BehaviorSubject.createDefault(PacketCommunicationRepo.RepoState.STOPPED)
    private val stateObservable: Observable<PacketCommunicationRepo.RepoState> =
        stateSubject.observeOn(Schedulers.computation()).distinctUntilChanged()

    override fun getState() = stateObservable
    override fun getPackets() = packets
    override fun getDroppedPackets() = droppedPackets

    private var scope = SupervisorJob()
    /**
     * Read on every access, so launches after closeSocket join the fresh job; under a
     * SupervisorJob a failing child doesn't cancel its siblings.
     */
    override val coroutineContext: CoroutineContext get() = scope + Dispatchers.io

    override fun writePacket(packet: Packet) {
        // sink is read when the job runs, not when writePacket is called, and with no connection
        // the packet is skipped without an error.
        launch(Dispatchers.io) {
            sink?.let {
                try {
                    it.write(ByteBuffer.wrap(packet.toByteArray()))
                    it.flush()
                    logPacket(packet, "==>")
                } catch (e: Exception) {
                    logPacket(packet, "xx>", true)
                    Crashes.trackError(
                        RuntimeException("Failed write packet with message: ${e.message}"),
                        ErrorCategory.SOCKET_WRITE.toProperties(),
                        null
                    )
                    // A sink that stop already closed was an old connection's: its failure isn't this one's.
                    if (it.isOpen) fail()
                }
            }
        }
    }

    override fun start(address: String, port: Int) {
        stop()
        stateSubject.onNext(PacketCommunicationRepo.RepoState.CONNECTING)
        launch(Dispatchers.io) {
            try {
                val s = Socket(address, port)
                // A stop during the connect cancelled this job: the late socket is closed, not used.
                if (!isActive) return@launch s.close()
                val input = s.source().buffer()
                source = input
                sink = s.sink().buffer()
                stateSubject.onNext(PacketCommunicationRepo.RepoState.RUNNING)
                socket = s
                // Reads its own socket only: once stop closes it, this reader ends without failing.
                while (input.isOpen) {
                    readPacket(input)
                }
            } catch (e: Exception) {
                Logger.e("$tag Failed connection with message ${e.message}")
                // Covers connect failures such as an unreachable host; after a stop the job is
                // inactive, so FAILED does not replace STOPPED.
                if (isActive) stateSubject.onNext(PacketCommunicationRepo.RepoState.FAILED)
            }
        }
    }

    private fun fail() {
        // socket is set only after RUNNING was emitted, so a failure before that closes without
        // reporting FAILED.
        if (socket != null) {
            stateSubject.onNext(PacketCommunicationRepo.RepoState.FAILED)
        }
        closeSocket()
    }

    private fun logPacket(packet: Packet, direction: String, isError: Boolean = false) {
        val msg = "$tag $direction $packet "
        if (isError) {
            Logger.e(msg)
        } else {
            Logger.d(msg)
        }
    }

    override fun stop() {
        stateSubject.onNext(PacketCommunicationRepo.RepoState.STOPPED)
        closeSocket()
    }

    private fun readPacket(currentSource: BufferedSource) {
        if (!currentSource.isOpen) return
        val bytes = try {
            // 36-byte header; bytes 12..16 hold the length of the rest of the packet
            val header = currentSource.readByteArray(Packet.HEADER_LENGTH)
            // BigInteger reads the four bytes as a big-endian signed number, e.g. 00 00 01 00
            // gives 256, and readByteArray blocks until that many bytes arrive or throws at end of
            // stream.
            header.plus(currentSource.readByteArray(BigInteger(header.copyOfRange(12, 16)).toLong()))
                .asUByteArray()
        } catch (e: Exception) {
            val msg = "$tag Failed read packet with message: ${e.message}"
            Logger.e(msg)
            Crashes.trackError(
                RuntimeException(msg),
                ErrorCategory.SOCKET_READ.toProperties(),
                null
            )
            // A source closed by stop is an expected end; a failure on an open one means the
            // stream is broken, so the connection is dropped.
            if (currentSource.isOpen) fail()
            return
        }

        // A packet that can't be parsed is only logged and reported; the connection stays up and
        // the loop reads the next packet.
        try {
            val packet = Packet.fromUByteArray(bytes)
            logPacket(packet, "<==")
            // Animation packets go to the dropping stream only on the connection tagged as the
            // animation channel.
            if (tag == SocketLogFlag.animation && packet.isAnimationPacket) {
                dropPacketProcessor.onNext(packet)
            } else {
                packetProcessor.onNext(packet)
            }
        } catch (e: Exception) {
            val msg = "$tag STRANGE BYTES $bytes ${bytes.toDisplayString()}"
            Logger.e(msg)
            Crashes.trackError(
                RuntimeException(msg),
                ErrorCategory.SOCKET_CONNECTION.toProperties(),
                null
            )
        }
    }

    private fun closeSocket() {
        Logger.e("$tag stop repo!")
        // Cancelling first makes a job that is still connecting see itself inactive, so it closes
        // its late socket and skips FAILED.
        scope.cancel()
        scope = SupervisorJob()
        socket?.let {
            if (!it.isClosed) {
                try {
                    // source is the reader's input, so closing it ends the read loop, and a read
                    // blocked on the socket throws into readPacket, which sees the closed source
                    // and reports nothing.
                    source?.close()
                    sink?.close()
                    it.close()
                } catch (e: Exception) {
                    Logger.e("$tag Can't close socket")
                }
            }
        }
        sink = null
        source = null
        socket = null
    }
}
