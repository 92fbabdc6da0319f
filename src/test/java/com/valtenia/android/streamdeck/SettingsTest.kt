/*
 * Robolectric tests of the settings screen's device list, driving the app through its views and
 * the objects Koin holds. One test runs a local desktop peer, finds it in Settings, connects and
 * disconnects it, then restarts the app to see the disconnect kept; another shows the list keeping
 * a desktop after it is gone; a third saves devices directly and follows the connected mark.
 * Background work is awaited with waitFor, which idles the main looper and sleeps in turns until a
 * value appears or twenty seconds pass.
 */
package com.valtenia.android.streamdeck

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.revenuecat.purchases.Purchases
import com.valtenia.android.streamdeck.entity.ConnectedDeviceEntity
import com.valtenia.android.streamdeck.ui.grid.GridFragment
import com.valtenia.android.streamdeck.ui.settings.SettingsFragment
import com.valtenia.android.streamdeck.ui.settings.device.DeviceSettingsFragment
import java.time.Duration
import java.util.Date
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.fail
import org.junit.Test
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import peer.DesktopPeer
import unnamed.CommunicationContext
import unnamed.ConnectionManager
import unnamed.DeviceRepo
import unnamed.ElgatoDiscoveryRepo

class SettingsTest : AppTest() {

    @Test
    fun settingsListsTheDesktopAndConnectsAndDisconnectsIt() {
        // The peer runs for the whole test, and the finally block stops it even when an assertion
        // fails.
        val peer = DesktopPeer("Settings desk", 1000).apply { start(0) }
        try {
            setWifi(true)
            val activity = openApp()
            // Once the main window has heard the desktop announce itself, Settings' discovery finds it too.
            waitFor { koin<DeviceRepo>().ldConnectedDevices.value?.firstOrNull { it.id == "Settings desk" && it.port == peer.port } }

            // Opens Settings from the grid as a user would; the new screen appears only after the
            // looper runs, hence the waitFor.
            activity.screen<GridFragment>()!!.requireView().findViewById<View>(R.id.ivSettings).performClick()
            val row = waitFor { activity.screen<SettingsFragment>()?.row("Settings desk") }
            row.performClick()

            val device = waitFor { activity.screen<DeviceSettingsFragment>() }
            // Before connecting, the device page's title shows connect_title; after connecting,
            // the same view shows disconnect, which is awaited further down.
            assertEquals(activity.getString(R.string.connect_title), device.text(R.id.tvDeviceTitle))
            device.requireView().findViewById<View>(R.id.llAction).performClick()

            val grid = waitFor { activity.screen<GridFragment>() }
            // The grid shows the desktop's buttons once it is the connected device.
            waitFor { grid.takeIf { koin<CommunicationContext>().device.id == "Settings desk" && it.buttonImages().run { isNotEmpty() && all { image -> image != null } } } }

            grid.requireView().findViewById<View>(R.id.ivSettings).performClick()
            // The tick on the row shows the connection has reached the list.
            val ticked = waitFor { activity.screen<SettingsFragment>()?.row("Settings desk")?.takeIf { it.ticked() } }
            // The desktop is listed once, even after being both discovered and connected.
            assertEquals(listOf("Settings desk"), activity.screen<SettingsFragment>()!!.rows().map { it.name() })
            ticked.performClick()
            val connected = waitFor { activity.screen<DeviceSettingsFragment>()?.takeIf { it.text(R.id.tvDeviceTitle) == activity.getString(R.string.disconnect) } }
            connected.requireView().findViewById<View>(R.id.llAction).performClick()

            waitFor { activity.screen<SettingsFragment>() }
            // After the disconnect the communication context's device id is empty and the
            // connection manager reports STOPPED.
            assertEquals("", koin<CommunicationContext>().device.id)
            assertEquals(ConnectionManager.ManagerState.STOPPED, koin<ConnectionManager>().stateChanges().blockingFirst())

            // After a new start the Disconnect holds: the grid's discovery hears the saved desktop and leaves it alone.
            stopKoin()
            // Re-running the application's onCreate after stopKoin builds the app's objects afresh
            // while stored preferences stay, much like a new start.
            RuntimeEnvironment.getApplication().onCreate()
            openApp()
            // A fixed wait of 60 rounds, about 3 seconds, because the check is that nothing
            // connects, which waitFor cannot wait for.
            repeat(60) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(50) }
            // Discovery did hear the desktop again, yet the next line shows it was not connected.
            assertEquals(listOf("Settings desk"), koin<ElgatoDiscoveryRepo>().cachedServices().map { it.identifier })
            assertEquals("", koin<CommunicationContext>().device.id)
        } finally {
            peer.stop()
        }
    }

    @Test
    fun listKeepsTheLastDesktopsFoundWhenDiscoveryFails() {
        val peer = DesktopPeer("Old desk", 1000).apply { start(0) }
        // Each discovery browses for a few seconds: again until the desktop is found.
        waitFor { findDevices().takeIf { it.isNotEmpty() } }
        // With the peer stopped, later discoveries cannot find it; the next discovery must still
        // return it.
        peer.stop()
        assertEquals(listOf("Old desk"), findDevices().map { it.id })
    }

    @Test
    fun namelessDeviceShowsItsAddressAndTheTickFollowsTheConnectedDevice() {
        setWifi(false)
        val activity = openApp()
        // No deviceName, so the list is expected to label this row with its address.
        val scanned = ConnectedDeviceEntity("desk-1", "127.0.0.1", 28198)
        koin<DeviceRepo>().saveDevice(scanned)
        koin<DeviceRepo>().saveDevice(ConnectedDeviceEntity("desk-2", "127.0.0.1", 28199, deviceName = "Office"))
        activity.screen<GridFragment>()!!.requireView().findViewById<View>(R.id.ivSettings).performClick()
        val settings = waitFor { activity.screen<SettingsFragment>()?.takeIf { it.row("Office") != null } }
        // Neither row is ticked before anything connects.
        assertFalse(settings.row("127.0.0.1")!!.ticked() || settings.row("Office")!!.ticked())

        val communicationContext = koin<CommunicationContext>()
        // Connecting the scanned device must move the tick to its row alone.
        communicationContext.connect(ByteArray(0), scanned)
        waitFor { settings.takeIf { it.row("127.0.0.1")!!.ticked() && !it.row("Office")!!.ticked() } }
        // clear takes the connection away, and the tick must leave the row.
        communicationContext.clear()
        waitFor { settings.takeIf { !it.row("127.0.0.1")!!.ticked() } }
    }

    /** A discovery, off the main thread, whose looper delivers what it finds. */
    private fun findDevices() = CompletableFuture.supplyAsync { runBlocking { koin<ElgatoDiscoveryRepo>().findDevices() } }
        .let { future -> waitFor { future.getNow(null) } }

    private fun openApp(): FragmentActivity {
        Purchases.grantEntitlementForTest("pro_month", Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30)))
        return startAppActivity().get()
    }

    /**
     * The current screen is the nav host's primary navigation fragment; as? gives null while
     * another screen is shown, which lets waitFor keep polling.
     */
    private inline fun <reified T : Fragment> FragmentActivity.screen(): T? =
        supportFragmentManager.findFragmentById(R.id.navHostFragment)!!.childFragmentManager.primaryNavigationFragment as? T

    /** The list's row showing this name, when shown. */
    private fun SettingsFragment.row(name: String): View? = rows().firstOrNull { it.name() == name }

    /**
     * Lists only the rows the RecyclerView has laid out as children, and an empty list while the
     * fragment has no view.
     */
    private fun SettingsFragment.rows() = view?.findViewById<RecyclerView>(R.id.rvConnectedDevices)
        ?.let { list -> (0 until list.childCount).map { list.getChildAt(it) } }.orEmpty()

    /**
     * One entry per laid-out cell; an empty image gives null, and a drawable that is not a
     * BitmapDrawable throws ClassCastException.
     */
    private fun GridFragment.buttonImages() = requireView().findViewById<RecyclerView>(R.id.buttonsRecycler)
        .let { list -> (0 until list.childCount).map { list.getChildAt(it).findViewById<ImageView>(R.id.gridImg).drawable as BitmapDrawable? }.map { it?.bitmap } }

    private fun View.name() = findViewById<TextView>(R.id.tvDeviceName).text.toString()

    /**
     * INVISIBLE and GONE both count as not ticked.
     */
    private fun View.ticked() = findViewById<View>(R.id.ivConnected).visibility == View.VISIBLE

    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    /**
     * Reads the global Koin on each call, so after a restart it returns the new instances.
     */
    private inline fun <reified T : Any> koin(): T = KoinJavaComponent.get(T::class.java)

    /** Runs the main looper while the app's threads work, until [value] gives something. */
    private fun <T : Any> waitFor(seconds: Long = 20, value: () -> T?): T {
        // With the default 20 seconds, end is now plus 20 000 ms, checked before each round.
        val end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(seconds)
        while (System.currentTimeMillis() < end) {
            // Running 50 ms of main-looper time delivers posted work, and the sleep below gives
            // the app's background threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            value()?.let { return it }
            Thread.sleep(50)
        }
        fail("Timed out")
        // fail always throws; this throw only gives the function a T-typed end for the compiler.
        throw AssertionError()
    }
}
