/*
 * Drives the app's connection classes, taken from Koin, against a DesktopPeer on the loopback
 * address, and checks the image decoder on its own. The ConnectionManager state stream emits the
 * current state on subscription, so the recorded history starts at STOPPED. The tests wait on that
 * stream and on peer queues with timeouts rather than fixed sleeps. After each test the manager is
 * stopped first, then the peer.
 */
package com.valtenia.android.streamdeck.communication

import com.valtenia.android.streamdeck.AppTest
import com.valtenia.android.streamdeck.entity.ConnectedDeviceEntity
import java.net.ServerSocket
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.koin.core.context.KoinContextHandler
import peer.DesktopPeer
import unnamed.ButtonDataReceiver
import unnamed.CommandSender
import unnamed.ConnectionManager
import unnamed.ConnectionManager.ManagerState

class ConnectionTest : AppTest() {

    private val peer = DesktopPeer("test-peer", 60_000)
    /**
     * This is a getter, so every access finds the Koin context of the App that the current test
     * started.
     */
    private val koin get() = KoinContextHandler.get()
    private val manager get() = koin.get<ConnectionManager>()

    @After
    fun stopPeer() {
        manager.stop()
        peer.stop()
    }

    /**
     * CTRL then DATA handshake, the keep-alive answer, the 15 images and a key press reaching the peer; connecting
     * again (as each resume of the grid does) reaches RUNNING again.
     */
    @Test
    fun connectsToPeerReceivesImagesAndSendsKeyState() {
        peer.start(0)
        val device = ConnectedDeviceEntity("test-peer", "127.0.0.1", peer.port)
        // It subscribes before connecting so that no index emitted during the handshake is missed.
        val images = koin.get<ButtonDataReceiver>().indexChanges().test()
        val states = manager.getStateObservable().test()
        connectAndAwaitRunning(device)
        // Each image the peer sends emits its button index. The set check needs indices 0 to 14,
        // and the bitmap count confirms that all 15 buttons now hold an image.
        images.awaitCount(15)
        assertEquals((0 until 15).toSet(), images.values().toSet())
        val buttons = koin.get<ButtonDataReceiver>()
        assertEquals(15, (0 until 15).count { buttons[it].bitmap != null })

        val sender = koin.get<CommandSender>()
        sender.start()
        sender.sendButtonEvent(4, true)
        // poll waits up to 5 s and returns null on timeout, which then fails assertEquals instead
        // of hanging.
        assertEquals("KEYSTATE 4 pressed", peer.keyEvents().poll(5, TimeUnit.SECONDS))
        sender.sendButtonEvent(4, false)
        assertEquals("KEYSTATE 4 released", peer.keyEvents().poll(5, TimeUnit.SECONDS))
        // the DATA channel's keep-alive ask (QOS_REQ, sequence 1) is answered without QOS_REQ
        assertEquals(
            listOf("WANT CTRL 00000000", "WANT DATA 00000000", "NOTE PING 00000001"),
            peer.received().filter { !it.startsWith("NOTE CTRL") }
        )

        // assertValuesOnly also requires that no error or completion was seen, so these three
        // states are the whole history before the reconnects.
        states.assertValuesOnly(ManagerState.STOPPED, ManagerState.CONNECTING, ManagerState.RUNNING)
        // Connecting a manager that is already running must reach RUNNING again each time, and
        // each call waits up to 10 s.
        repeat(3) { connectAndAwaitRunning(device) }
    }

    private fun connectAndAwaitRunning(device: ConnectedDeviceEntity) {
        manager.connect(device)
        // blockingFirst returns on the first RUNNING, including one that is already current on
        // subscription, and throws after 10 s.
        manager.getStateObservable().filter { it == ManagerState.RUNNING }.timeout(10, TimeUnit.SECONDS).blockingFirst()
    }

    @Test
    fun nineRestartsThenFailed() {
        // The socket binds a free port and closes at once, so nothing listens there and connects
        // to it fail.
        val closedPort = ServerSocket(0).use { it.localPort }
        val states = manager.getStateObservable().test()
        manager.connect(ConnectedDeviceEntity(address = "127.0.0.1", port = closedPort))
        // The count is 21: the initial STOPPED, CONNECTING pair, nine more such pairs for the
        // restarts, then FAILED (2 + 18 + 1).
        states.awaitCount(21)
        val restart = listOf(ManagerState.STOPPED, ManagerState.CONNECTING)
        states.assertValueSequence(restart + List(9) { restart }.flatten() + ManagerState.FAILED)
        assertEquals(10, manager.getRetryCount())
    }

    @Test
    fun badArchiveLeavesBlankUncachedBitmap() {
        val decompressor = ImageDecompressorImpl()
        // These are four pixels of four bytes each. Bytes 3, 7, 11 and 15 are 0xFF, so every pixel
        // is opaque and its colour bytes read back unchanged.
        val pixels = ByteArray(16) { if (it % 4 == 3) -1 else (it * 16).toByte() }
        // The archive is 28 bytes: a 4-byte start marker, the little-endian length 16, the 16
        // pixel bytes and a 4-byte end marker.
        val good = ByteBuffer.allocate(28).order(ByteOrder.LITTLE_ENDIAN)
            .put("bvx-".toByteArray()).putInt(16).put(pixels).put("bvx$".toByteArray()).array()
        // Changing the fourth byte of the start marker makes the archive undecodable.
        val bad = good.copyOf().also { it[3] = '2'.code.toByte() }

        // A failed decode still returns a 2 × 2 bitmap, with all pixels 0.
        val blank = decompressor.decodeImage(bad, 2, 2, "hash")
        assertEquals(0, blank.getPixel(1, 1))
        val image = decompressor.decodeImage(good, 2, 2, "hash")
        // The failed result was not cached under "hash", so the good archive is really decoded.
        assertNotSame(blank, image)
        val decoded = ByteBuffer.allocate(16).also { image.copyPixelsToBuffer(it) }.array()
        assertArrayEquals(pixels, decoded)
        // Under the same hash the cached image comes back even for a bad archive, so the lookup
        // goes by hash before any decoding.
        assertSame(image, decompressor.decodeImage(bad, 2, 2, "hash"))
    }
}
