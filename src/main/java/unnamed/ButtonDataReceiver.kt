/*
 * Feeds images from the DATA packet stream into a fixed list of fifteen button slots. Each image
 * packet is split into an index and an archive, decoded at the current button size, stored in its
 * slot, and then announced on two PublishSubjects. The subscription is made in the constructor, so
 * the receiver listens as soon as it exists. Readers use size and get to read the slots, and
 * indexChanges or dataChanges to learn when to read again.
 */
package unnamed

import com.valtenia.android.streamdeck.entity.Packet
import com.valtenia.android.streamdeck.entity.PayloadButtonData
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.nio.ByteBuffer
import timber.log.Timber

/**
 * Keeps the buttons' images. An image packet (NOTE PING, NO_DROP) from the DATA channel carries
 * the SHA-1 of its archive as id and, as payload, the button index (2 bytes, big-endian) and then
 * the LZFSE archive of the buttonSizePx x buttonSizePx ARGB_8888 pixels.
 */
class ButtonDataReceiver(
    dataRepo: PacketCommunicationRepo,
    private val imageDecompressor: ImageDecompressor,
    private val systemRepo: DimensionProvider
) {

    companion object {
        /** The identification's default layout: 5 by 3 buttons. */
        private const val BUTTON_COUNT = 5 * 3
        const val INDEX_LENGTH = 2
    }

    /**
     * Slot i is created with index i and no bitmap.
     */
    private val buttons = List(BUTTON_COUNT) { PayloadButtonData(it, null) }
    private val indexSubject = PublishSubject.create<Int>()
    private val dataSubject = PublishSubject.create<Unit>()

    init {
        dataRepo.getPackets()
            .filter { it.isImagePacket }
            .subscribe(::onImagePacket) { Timber.e(it) }
    }

    fun size() = buttons.size

    operator fun get(index: Int) = buttons[index]

    fun clear() {
        // Only dataChanges fires here; indexChanges reports no change for any single slot.
        buttons.forEach { it.bitmap = null }
        dataSubject.onNext(Unit)
    }

    /**
     * The index of each button whose image changed.
     */
    fun indexChanges(): Observable<Int> = indexSubject.hide()

    /**
     * Any change of the buttons.
     */
    fun dataChanges(): Observable<Unit> = dataSubject.hide()

    private fun onImagePacket(packet: Packet) {
        val payload = packet.payload.asByteArray()
        // The index is read as a signed short: bytes 00 07 give 7, while bytes FF FF give -1,
        // which the next check drops together with anything above 14.
        val index = ByteBuffer.wrap(payload, 0, INDEX_LENGTH).short.toInt()
        if (index !in buttons.indices) return
        val size = systemRepo.buttonSizePx
        buttons[index].bitmap = imageDecompressor.decodeImage(
            payload.copyOfRange(INDEX_LENGTH, payload.size),
            size,
            size,
            packet.id.asByteArray().toHexString()
        )
        indexSubject.onNext(index)
        dataSubject.onNext(Unit)
    }
}
