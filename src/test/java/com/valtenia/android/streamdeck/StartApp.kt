/*
 * Brings up the whole app in Robolectric next to a DesktopPeer and saves one picture of the
 * screen. It starts the peer, turns Wi-Fi on, goes from the launcher through the splash to the
 * main window, and runs the main looper for three seconds of its clock. It then draws the decor
 * view into a bitmap and writes it as a PNG. The peer is stopped in finally whether or not these
 * steps succeed.
 */
package com.valtenia.android.streamdeck

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import peer.DesktopPeer

/**
 * The start, not a test: runs the app in Robolectric from its launcher activity, beside the desktop peer
 * stand-in on 127.0.0.1 (port from -Dpeer.port), and saves what the screen shows to target/screen.png.
 * `mvn test -Dtest=StartApp` (see README.md).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {

    @Test
    fun start() {
        val peer = DesktopPeer()
        // Integer.getInteger falls back to DesktopPeer.DEFAULT_PORT when peer.port is missing or
        // is not an integer.
        peer.start(Integer.getInteger("peer.port", DesktopPeer.DEFAULT_PORT))
        try {
            setWifi(true)
            val app = startAppActivity().get()
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)

            val view = app.window.decorView
            // The bitmap takes the decor view's laid-out size, and NATIVE graphics mode makes
            // view.draw produce real pixels.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // PNG is lossless, so the quality value 100 has no effect; the path is relative to the
            // working directory.
            File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screen saved to target/screen.png")
        } finally {
            peer.stop()
        }
    }
}
