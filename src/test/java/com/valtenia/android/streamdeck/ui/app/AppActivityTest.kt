/*
 * Checks how AppActivity responds to the platform in Robolectric: connectivity broadcasts,
 * lifecycle changes, view-model screen requests and desktops advertised over Bonjour. The app does
 * part of its work on real background threads. For that reason waitUntil alternates idling the
 * main looper with short real sleeps until a condition holds, instead of idling once.
 */
package com.valtenia.android.streamdeck.ui.app

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import com.valtenia.android.streamdeck.AppTest
import com.valtenia.android.streamdeck.R
import com.valtenia.android.streamdeck.setWifi
import com.valtenia.android.streamdeck.startAppActivity
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.KoinContextHandler
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import peer.DesktopPeer
import unnamed.DeviceRepository
import unnamed.ScreenMode
import unnamed.SharedDataRepository

/** Runs the main looper until the condition holds, while background work goes on (up to 20 s). */
fun waitUntil(condition: () -> Boolean) {
    // 1000 rounds of at least 20 ms of sleep allow about 20 s before the AssertionError.
    repeat(1000) {
        // idle runs only what is already due on the main looper, so work that background threads
        // post arrives in a later round.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(20)
    }
    throw AssertionError("Condition not met in time")
}

class AppActivityTest : AppTest() {

    /**
     * This is the last shown AlertDialog whose message is R.string.message2, or null if no such
     * dialog has ever been shown.
     */
    private fun wifiDialog(activity: AppActivity) = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
        .lastOrNull { shadowOf(it).message == activity.getString(R.string.message2) }

    @Test
    fun wifiDialogShowsWhileWifiIsDownAndHidesWhenItReturns() {
        setWifi(true)
        val activity = startAppActivity().get()
        // The window has the keep-screen-on flag as soon as it starts.
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        assertEquals(null, wifiDialog(activity)?.takeIf { it.isShowing })

        setWifi(false)
        waitUntil { wifiDialog(activity)?.isShowing == true }
        // The dialog cannot be dismissed by back or an outside touch while Wi-Fi is down.
        assertFalse(shadowOf(wifiDialog(activity)).isCancelable)

        setWifi(true)
        // When Wi-Fi returns, the same dialog is found again but is no longer showing.
        waitUntil { wifiDialog(activity)?.isShowing == false }

        setWifi(false)
        waitUntil { wifiDialog(activity)?.isShowing == true }
        // Its positive button is the way out, and it starts the system Wi-Fi settings.
        wifiDialog(activity)!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun startCounterStopsAt31() {
        val sharedData = KoinContextHandler.get().get<SharedDataRepository>()
        sharedData.setCounter(29)

        // Starting from 29, the first start makes 30 and the stop and start after it make 31. The
        // third start would make 32, so the assert proves the counter stops at 31.
        val controller = startAppActivity()
        controller.pause().stop().start()
        controller.stop().start()

        assertEquals(31, sharedData.getCounter())
    }

    @Test
    fun destroyedWindowPutsBackTheCrashHandlerBeforeIt() {
        // This is the handler in place before the window exists, the one AppTest installs.
        val before = Thread.getDefaultUncaughtExceptionHandler()
        val controller = startAppActivity()
        // recreate destroys the first instance and creates a second, so the window is set up twice
        // before the final destroy.
        controller.recreate()
        controller.pause().stop().destroy()
        assertSame(before, Thread.getDefaultUncaughtExceptionHandler())
    }

    @Test
    fun screenOrientationAndFullScreenRequestsReachTheWindow() {
        val activity = startAppActivity().get()
        val decorView = activity.window.decorView
        // The grid, the first screen, asks for portrait and full screen.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        assertTrue(decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN != 0)

        activity.viewModel.resetScreen()
        activity.viewModel.setScreenMode(ScreenMode.NOT_FULL_SCREEN)
        // The requests reach the window through main-looper work, so the looper is idled before
        // checking.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, activity.requestedOrientation)
        // NOT_FULL_SCREEN clears every system UI flag, not just FULLSCREEN.
        assertEquals(0, decorView.systemUiVisibility)
    }

    @Test
    fun desktopAdvertisedOverBonjourReachesTheDeviceRepository() {
        val peer = DesktopPeer("bonjour-desktop", 1000)
        peer.start(0)
        try {
            startAppActivity()
            val devices = KoinContextHandler.get().get<DeviceRepository>().ldConnectedDevices

            // The value can be null until discovery fills it, hence orEmpty.
            waitUntil { devices.value.orEmpty().any { it.id == "bonjour-desktop" } }
            val device = devices.value!!.single { it.id == "bonjour-desktop" }
            // The address and port come from the advertised service, since no device was saved.
            assertEquals("127.0.0.1", device.address)
            assertEquals(peer.port, device.port)
        } finally {
            peer.stop()
        }
    }
}
