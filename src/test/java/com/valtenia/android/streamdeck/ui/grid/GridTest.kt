/*
 * Runs the grid screen end to end and holds the helpers that the UI tests share. waitFor steps the
 * main looper and sleeps in turns against a real-time limit, because images, discovery and
 * connections arrive from background threads. Each test pairs a DesktopPeer under a fresh name
 * with entries made by device. Those entries carry port 1, and the peer's real port is learned
 * over Bonjour. The peer is stopped after each test.
 */
package com.valtenia.android.streamdeck.ui.grid

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.BitmapDrawable
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.revenuecat.purchases.Purchases
import com.valtenia.android.streamdeck.AppTest
import com.valtenia.android.streamdeck.R
import com.valtenia.android.streamdeck.entity.ConnectedDeviceEntity
import com.valtenia.android.streamdeck.setWifi
import com.valtenia.android.streamdeck.startAppActivity
import com.valtenia.android.streamdeck.ui.app.AppActivity
import java.net.ServerSocket
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSensor
import peer.DesktopPeer
import unnamed.CommunicationContext
import unnamed.DeviceRepository
import unnamed.DimensionProvider

/** Goes from the launcher through the splash to the main window, whose nav host starts on the grid. */
fun openApp(): AppActivity = startAppActivity().get()

/** Runs the main looper (and its clock) until [done] holds, for at most [seconds] of real time. */
fun waitFor(seconds: Long = 40, done: () -> Boolean) {
    // Each round moves the looper's clock 50 ms and sleeps 50 ms of real time, so main-thread
    // delays and background threads advance at about the same pace.
    val end = System.currentTimeMillis() + seconds * 1000
    while (!done()) {
        // check throws IllegalStateException, which fails the test, once the deadline passes.
        check(System.currentTimeMillis() < end) { "timed out" }
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        Thread.sleep(50)
    }
}

/**
 * The type is reified, so the call site names it, as in koin<DeviceRepository>().
 */
inline fun <reified T : Any> koin(): T = KoinContextHandler.get().get()

val AppActivity.navigation: NavController get() = Navigation.findNavController(this, R.id.navHostFragment)

val AppActivity.screen: Fragment
    get() = supportFragmentManager.findFragmentById(R.id.navHostFragment)!!.childFragmentManager.primaryNavigationFragment!!

/** The title of the dialog shown last, while it is showing. */
fun shownDialog(): String? = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }?.let { shadowOf(it).title.toString() }

/** The image a tile shows, once there is one. */
fun RecyclerView.image(position: Int) = (findViewHolderForAdapterPosition(position)?.itemView
    ?.findViewById<ImageView>(R.id.gridImg)?.drawable as? BitmapDrawable)?.bitmap

/**
 * This resolves against the test's Application, so it matches the text the app puts on screen.
 */
fun string(id: Int): String = RuntimeEnvironment.getApplication().getString(id)

/** A name of each test's own: JmDNS in this JVM would rename a second service of the same name. */
fun newPeerId() = "desktop-${System.nanoTime()}"

/**
 * Port 1 and no token; tests use copy when they need other values.
 */
fun device(id: String) = ConnectedDeviceEntity(id, DesktopPeer.HOST, 1)

class GridTest : AppTest() {

    private val peerId = newPeerId()
    private val peer = DesktopPeer(peerId, 1000)

    @After
    fun stopPeer() = peer.stop()

    private fun RecyclerView.touch(tile: View, action: Int) {
        // Both events take their time from uptimeMillis, and the touch lands on the tile's centre
        // in the recycler's coordinates.
        val time = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(time, time, action, tile.x + tile.width / 2f, tile.y + tile.height / 2f, 0))
    }

    @Test
    fun gridShowsThePeersButtonsAndPressesThem() {
        peer.start(0)
        koin<DeviceRepository>().saveDevice(device(peerId))
        Purchases.grantEntitlementForTest("pro_month", null)
        // Wi-Fi stays off at first, so no connection is tried before discovery has reported the
        // peer.
        setWifi(false)
        val recycler = openApp().findViewById<RecyclerView>(R.id.buttonsRecycler)
        // The saved entry has port 1, so this waits until discovery lists the peer under its real
        // port.
        waitFor { koin<DeviceRepository>().ldConnectedDevices.value.orEmpty().any { it.id == peerId && it.port == peer.port } }

        setWifi(true)
        // This reads as (pixel ?: 0) != 0: it waits for an image whose first pixel is not 0, which
        // an empty bitmap would not give.
        waitFor { recycler.image(0)?.getPixel(0, 0) ?: 0 != 0 }
        // Tiles 0 and 1 differ, so each tile shows its own image rather than one shared bitmap.
        assertNotEquals(recycler.image(0)!!.getPixel(0, 0), recycler.image(1)!!.getPixel(0, 0))

        // The tile at adapter position 4 sends key 4 on down and on up.
        val tile = recycler.findViewHolderForAdapterPosition(4)!!.itemView
        recycler.touch(tile, MotionEvent.ACTION_DOWN)
        recycler.touch(tile, MotionEvent.ACTION_UP)
        assertEquals("KEYSTATE 4 pressed", peer.keyEvents().poll(5, TimeUnit.SECONDS))
        assertEquals("KEYSTATE 4 released", peer.keyEvents().poll(5, TimeUnit.SECONDS))
    }

    @Test
    fun connectRoutesEachConditionToItsScreen() {
        setWifi(false)
        val app = openApp()
        // A second of looper time without Wi-Fi must leave the grid as it is.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // Without Wi-Fi nothing is decided, not even the missing subscription.
        assertEquals(R.id.gridFragment, app.navigation.currentDestination!!.id)

        setWifi(true)
        // No entitlement has been granted yet, so once Wi-Fi is on the grid moves to the
        // subscription screen.
        waitFor { app.navigation.currentDestination!!.id == R.id.subscriptionFragment }

        Purchases.grantEntitlementForTest("pro_month", null)
        // Desktops that other runs on this machine advertise are forgotten.
        koin<DeviceRepository>().updateDevices(emptyList())
        // Back on the grid, now with the entitlement and no desktops, the not-found dialog shows.
        app.navigation.popBackStack()
        waitFor { shownDialog() == string(R.string.grid__streamdeck_not_found_title) }

        // A desktop is known but none saved: the connect screen, behind the camera alert.
        koin<DeviceRepository>().updateDevices(listOf(device(peerId)))
        (app.screen as GridFragment).viewModel.connect()
        waitFor { shownDialog() == string(R.string.camera_access_alert__title) }
        // Declining the camera alert goes on to the connect screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitFor { app.navigation.currentDestination!!.id == R.id.connectFragment }
    }

    @Test
    fun failedConnectionShowsItsDialogAndRunningClosesIt() {
        val closedPort = ServerSocket(0).use { it.localPort }
        Purchases.grantEntitlementForTest("pro_month", null)
        setWifi(true)
        // As the QR screen leaves it: a scanned desktop, here one that does not answer.
        koin<DeviceRepository>().setConnectedByQr(true)
        // The stored device points at the closed port, so the first connection fails.
        koin<CommunicationContext>().connect(ByteArray(0), device(peerId).copy(port = closedPort, token = "token"))

        val app = openApp()
        waitFor { shownDialog() == string(R.string.grid__streamdeck_failed_title) }
        val decor = app.window.decorView
        // Full screen is cleared by hand, so the later check proves it was set again when the
        // connection came back.
        decor.systemUiVisibility = 0

        // The connection resumes after 5 s and finds the saved desktop over Bonjour.
        peer.start(0)
        // This allows up to 60 s, because the dialog closes only after the 5 s pause and discovery
        // have led to a running connection.
        waitFor(60) { shownDialog() == null }
        // Once the connection runs again, full screen is back on the decor view.
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, decor.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN)
    }

    @Test
    fun gridIsSizedFromTheScreenAndReversedInLandscape() {
        val sensors = RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        // The accelerometer is added before the app opens, so the grid can register for it.
        shadowOf(sensors).addSensor(accelerometer)
        val app = openApp()
        val grid = app.screen as GridFragment

        var layout = listOf<Int>()
        // For 1080 × 1920 the callback receives rows 3, margin 3 and offset 122, and the tile size
        // stored is 356.
        grid.viewModel.calculateLayout(1080, 1920) { rows, margin, offset -> layout = listOf(rows, margin, offset) }
        assertEquals(listOf(3, 3, 122), layout)
        assertEquals(356, koin<DimensionProvider>().size)

        // Gravity along the device's x axis: turned on its side, left side up.
        fun turn(x: Float, y: Float) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(x, y, 0f)).build())
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        }
        // With gravity at -9.8 on x the positions are reversed, so 0 maps to 14 and 14 maps to 0.
        turn(-9.8f, 0f)
        assertEquals(listOf(14, 0), listOf(grid.gridAdapter.mapPosition(0), grid.gridAdapter.mapPosition(14)))
        // Gravity on y means upright, and the mapping is the identity again.
        turn(0f, 9.8f)
        assertEquals(listOf(0, 14), listOf(grid.gridAdapter.mapPosition(0), grid.gridAdapter.mapPosition(14)))

        // Back from Settings the grid has new tiles, which turn; the old grid's tiles no longer do.
        fun tile() = grid.requireView().findViewById<RecyclerView>(R.id.buttonsRecycler).getChildAt(0)
        val oldTile = tile()
        // Opening Settings and going back rebuilds the grid's views, so tile() then returns a new
        // view.
        grid.requireView().findViewById<View>(R.id.ivSettings).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        app.onBackPressed()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        turn(-9.8f, 0f)
        // The new tile turns to -90 degrees, and the tile from before Settings stays at 0.
        assertEquals(listOf(-90f, 0f), listOf(tile().rotation, oldTile.rotation))
    }
}
