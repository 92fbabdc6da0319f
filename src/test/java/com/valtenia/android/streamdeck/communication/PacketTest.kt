/*
 * Checks Packet's byte layout in both directions, then PacketCommunicationRepoImpl reading and
 * stopping over real loopback sockets. In the socket tests the test plays the desktop as a
 * ServerSocket, and the repo connects out to it. So each of those tests subscribes, starts the
 * repo and then accepts. The repo's state stream is recorded from subscription and awaited by
 * count.
 */
package com.valtenia.android.streamdeck.communication

import com.valtenia.android.streamdeck.entity.Packet
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import unnamed.PacketCommunicationRepo.RepoState
import unnamed.PacketCommunicationRepoImpl
import unnamed.SocketLogFlag
import unnamed.encodeToUByteArray

class PacketTest {

    private val payload = "{\"cmd\":1}".encodeToUByteArray()
    /**
     * The header holds NOTE and CTRL, a sequence with its top bits set, the payload length 9 and a
     * 20-byte name padded with NUL.
     */
    private val packet = Packet(
        Packet.Intent.NOTE, Packet.Command.CTRL, 0xC0000005u, payload.size.toUInt(),
        "desktop".padEnd(20, '\u0000').encodeToUByteArray(), payload
    )

    @Test
    fun packetBytesBothWaysAndBadHeaders() {
        val bytes = packet.toByteArray()
        // The expected bytes are a 36-byte header followed by the payload. The header has 8 ASCII
        // bytes for intent and command, then sequence and length as big-endian 32-bit values
        // (0xC0000005 becomes C0 00 00 05), then "desktop" and 13 NULs.
        assertArrayEquals(
            "NOTECTRL".toByteArray() + byteArrayOf(0xC0.toByte(), 0, 0, 5, 0, 0, 0, 9) +
                "desktop".toByteArray() + ByteArray(13) + payload.asByteArray(),
            bytes
        )
        // Parsing the written bytes back gives the same fields as the packet that was written.
        assertEquals(packet.toString(), Packet.fromUByteArray(bytes.asUByteArray()).toString())

        // Twenty bytes is shorter than the 36-byte header, so parsing runs past the end.
        assertThrows(IndexOutOfBoundsException::class.java) { Packet.fromUByteArray(bytes.copyOf(20).asUByteArray()) }
        bytes[0] = 'X'.code.toByte()
        // An intent that matches no known value throws NoSuchElementException.
        assertThrows(NoSuchElementException::class.java) { Packet.fromUByteArray(bytes.asUByteArray()) }
    }

    /** The channel skips a packet with an unknown header and reads on; a header cut short fails it. */
    @Test
    fun channelSkipsUnknownHeaderAndFailsOnShortOne() {
        ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { server ->
            val repo = PacketCommunicationRepoImpl(SocketLogFlag.control)
            // It subscribes before start so that both the first packet and every state change are
            // recorded.
            val packets = repo.getPackets().test()
            val states = repo.getState().test()
            repo.start("127.0.0.1", server.localPort)
            server.accept().use { socket ->
                val unknown = packet.toByteArray().also { it[0] = 'X'.code.toByte() }
                // Both packets go out in one write, so the channel must read past the unknown one
                // and still find the second in the same stream.
                socket.getOutputStream().write(unknown + packet.toByteArray())
                packets.awaitCount(1)
                assertEquals(packet.toString(), packets.values().single().toString())
                // Only 20 header bytes are sent before the socket is closed, so the next header is
                // cut short.
                socket.getOutputStream().write(unknown.copyOf(20))
            }
            // The cut header ends the channel in FAILED, and the packet count stays at one because
            // neither the unknown packet nor the fragment is delivered.
            states.awaitCount(4)
            states.assertValues(RepoState.STOPPED, RepoState.CONNECTING, RepoState.RUNNING, RepoState.FAILED)
            packets.assertValueCount(1)
        }
    }

    /** A stop while the socket is still connecting: the socket that connects afterwards is closed, not used. */
    @Test
    fun stopWhileConnectingClosesTheLateSocket() {
        ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { server ->
            server.soTimeout = 10_000
            // With its queue full, the desktop drops the next connect's first try: that connect takes a second.
            val queued = List(2) { Socket("127.0.0.1", server.localPort) }
            val repo = PacketCommunicationRepoImpl(SocketLogFlag.control)
            val states = repo.getState().test()
            repo.start("127.0.0.1", server.localPort)
            // This gives the repo time to start its connect, which is held up by the full accept
            // queue.
            Thread.sleep(300)
            // The repo is stopped while that connect is still pending.
            repo.stop()
            // Accepting and closing the two queued sockets frees the queue, so the repo's retried
            // connect comes in as the third.
            repeat(2) { server.accept().close() }
            queued.forEach { it.close() }
            server.accept().use { late ->
                late.soTimeout = 5_000
                // read returns -1 at end of stream, meaning the repo closed the late socket
                // without sending anything. A socket still held open would instead time out after
                // 5 s.
                assertEquals(-1, late.getInputStream().read())
            }
            states.awaitCount(3)
            // No RUNNING appears in between, so the late connection never counts as running.
            states.assertValues(RepoState.STOPPED, RepoState.CONNECTING, RepoState.STOPPED)
        }
    }
}
