/*
 * Models a binary message with a 36-byte header followed by an optional payload, and converts it
 * to and from unsigned bytes. The header is a four-letter intent name, a four-letter command name,
 * a big-endian flag word, a big-endian length and a 20-byte id. fromUByteArray parses the same
 * layout back.
 */
package com.valtenia.android.streamdeck.entity

import java.math.BigInteger
import java.nio.ByteBuffer
import unnamed.putUByteArray
import unnamed.toUByte
import unnamed.toUByteArray
import unnamed.uByteArrayToString
import unnamed.uByteArrayToUInt
import unnamed.uintToByteArray

data class Packet(
    val intent: Intent,
    val command: Command,
    val flag: UInt,
    val length: UInt,
    val id: UByteArray,
    val payload: UByteArray = UByteArray(0),
) {
    enum class Intent {
        NOTE,
        WANT
    }
    enum class Command {
        CTRL,
        DATA,
        HELO,
        PING
    }
    enum class Flag(val code: UInt) {
        EMPTY(0u),
        AES(0x80000000u),
        NO_DROP(0x20000000u),
        QOS_REQ(0x40000000u),
        AES_MASK(0x07000000u),
        FLAG_MASK(0xF8000000u),
        QOS_MASK(0x07FFFFFFu)
    }

    /**
     * Both checks need the flag to equal one code exactly, so a flag with any other bit set
     * matches neither.
     */
    val isAnimationPacket = intent == Intent.NOTE &&
            command == Command.PING &&
            flag == Flag.EMPTY.code

    val isImagePacket = intent == Intent.NOTE &&
            command == Command.PING &&
            flag == Flag.NO_DROP.code

    fun toUByteArray(): UByteArray {
        // header: intent, command, flag, length and the id padded to 20 bytes
        val header = intent.name.toUByteArray()
            .plus(command.name.toUByteArray())
            .plus(ByteBuffer.allocate(4).putInt(flag.toInt()).toUByteArray())
            .plus(ByteBuffer.allocate(4).putInt(length.toInt()).toUByteArray())
            .plus(ByteBuffer.allocate(20).putUByteArray(id).toUByteArray())
        return header.plus(payload)
    }

    fun toByteArray(): ByteArray {
        return toUByteArray().toByteArray()
    }

    @OptIn(ExperimentalUnsignedTypes::class)
    override fun toString(): String {
        val flagString = flag.uintToByteArray().uByteArrayToString()
        var payloadString: String
        // payload.first() throws NoSuchElementException on an empty payload, and the catch turns
        // that into the empty message.
        try {
            // check if we can decode json from first to last characters.
            if (payload.first() == '{'.toUByte() && payload.last() == '}'.toUByte()) {
                payloadString = String(payload.toByteArray())
            } else {
                payloadString = "Payload first two bytes: " + payload.take(2).toUByteArray().uByteArrayToString()
            }
        }
        catch (ex: Exception) {
            payloadString = "Payload is empty"
        }
        return "Packet(intent=$intent, command=$command, flag=$flagString, length=$length, id=${id.uByteArrayToString()}, payload=$payloadString"
    }

    companion object {
        @OptIn(ExperimentalUnsignedTypes::class)
        fun fromUByteArray(uByteArray: UByteArray) : Packet {

            // first() throws NoSuchElementException when bytes 0 to 3 name no known intent; the
            // same holds for the command in bytes 4 to 7.
            val intent = Intent.values().first { it.name == String(uByteArray.copyOfRange(0, 4).toByteArray()) }
            val command = Command.values().first { it.name == String(uByteArray.copyOfRange(4, 8).toByteArray()) }
            val flag = uByteArray.copyOfRange(8, 12).uByteArrayToUInt()
            // BigInteger reads the four bytes as a signed big-endian number, and toInt then toUInt
            // keeps the same 32 bits. For example, bytes FF FF FF FF give -1, which becomes
            // 4294967295.
            val length = BigInteger(uByteArray.copyOfRange(12, 16).toByteArray())
                .toInt().toUInt()
            val id = uByteArray.copyOfRange(16, 36)
            // The payload takes every byte after the header rather than exactly length bytes.
            val payload = if (length > 0u) uByteArray.copyOfRange(36, uByteArray.lastIndex + 1) else UByteArray(0)

            return Packet(intent, command, flag, length, id, payload)
        }

        /**
         * Equals the 36 bytes the parser treats as header before the payload offset.
         */
        const val HEADER_LENGTH = 36L
    }
}
