/*
 * Turns each button event into a CTRL packet and writes it through the control repository, but
 * only between start and stop. Events sent at other times are lost, because the PublishSubject
 * keeps nothing for later subscribers.
 */
package unnamed

import com.google.gson.Gson
import com.valtenia.android.streamdeck.entity.Packet
import com.valtenia.android.streamdeck.entity.PayloadCommand
import com.valtenia.android.streamdeck.entity.PayloadCommandProperties
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import timber.log.Timber

/**
 * Sends the buttons' key states to the desktop on the CTRL channel while started: a NOTE CTRL
 * packet with the connection's id and the JSON of a KEYSTATE [PayloadCommand] as payload.
 */
class CommandSender(
    private val ctrlRepo: PacketCommunicationRepo,
    private val communicationContext: CommunicationContext,
    private val gson: Gson
) {

    private val commands = PublishSubject.create<PayloadCommand>()
    private var subscription: Disposable? = null

    fun start() {
        // Disposing any earlier subscription first keeps a second start from writing every command
        // twice.
        stop()
        subscription = commands
            .map { command ->
                val payload = gson.toJson(command).encodeToUByteArray()
                // The id is read again for each packet, so a new connection id applies from the
                // next command on.
                Packet(
                    Packet.Intent.NOTE,
                    Packet.Command.CTRL,
                    Packet.Flag.EMPTY.code,
                    payload.size.toUInt(),
                    communicationContext.id,
                    payload
                )
            }
            .subscribe({ ctrlRepo.writePacket(it) }, { Timber.e(it) })
    }

    fun stop() {
        subscription?.dispose()
        subscription = null
    }

    fun sendButtonEvent(index: Int, pressed: Boolean) =
        commands.onNext(PayloadCommand(PayloadCommandProperties(index, pressed)))
}
