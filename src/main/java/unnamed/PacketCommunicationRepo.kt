/*
 * Defines one desktop socket channel. start opens it, packets go out through writePacket and come
 * in through getPackets, or through getDroppedPackets for traffic that may be dropped, and
 * getState reports the channel's lifecycle. SocketLogFlag, also named LogTag, tells the channels
 * apart in log lines.
 */
package unnamed

import com.valtenia.android.streamdeck.entity.Packet
import io.reactivex.Flowable
import io.reactivex.Observable

/**
 * One socket channel to the desktop (CTRL or DATA, as its tag says): packets both ways and the
 * channel's state.
 */
interface PacketCommunicationRepo {

    enum class RepoState {
        STOPPED,
        CONNECTING,
        RUNNING,
        FAILED
    }

    /**
     * Opens the socket and reads packets until it is stopped or fails.
     */
    fun start(address: String, port: Int)

    fun stop()

    fun writePacket(packet: Packet)

    fun getPackets(): Flowable<Packet>

    /**
     * Packets that may be dropped under load (the DATA channel's animation frames).
     */
    fun getDroppedPackets(): Flowable<Packet>

    fun getState(): Observable<RepoState>
}

/**
 * Names the channel a repository serves in its log lines: CTRL is control, DATA is animation.
 */
enum class SocketLogFlag {
    control,
    animation
}

typealias LogTag = SocketLogFlag
