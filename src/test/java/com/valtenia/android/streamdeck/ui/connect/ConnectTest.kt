/*
 * Tests the QR connect screen. A scanned link connects the named desktop and returns to the grid,
 * every malformed link brings up the help dialog, and without camera permission only the settings
 * dialog appears. showCamera draws a link as a QR code into a temporary PNG and puts its path in
 * the camera.picture system property, which the scan then sees. openConnectScreen grants what is
 * needed, opens the app and waits until the connect screen has been visited. cleanUp stops the
 * peer and clears the property after each test.
 */
package com.valtenia.android.streamdeck.ui.connect

import android.Manifest
import android.content.DialogInterface
import android.provider.Settings
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.revenuecat.purchases.Purchases
import com.valtenia.android.streamdeck.AppTest
import com.valtenia.android.streamdeck.R
import com.valtenia.android.streamdeck.setWifi
import com.valtenia.android.streamdeck.ui.app.AppActivity
import com.valtenia.android.streamdeck.ui.grid.image
import com.valtenia.android.streamdeck.ui.grid.koin
import com.valtenia.android.streamdeck.ui.grid.navigation
import com.valtenia.android.streamdeck.ui.grid.openApp
import com.valtenia.android.streamdeck.ui.grid.device
import com.valtenia.android.streamdeck.ui.grid.newPeerId
import com.valtenia.android.streamdeck.ui.grid.screen
import com.valtenia.android.streamdeck.ui.grid.shownDialog
import com.valtenia.android.streamdeck.ui.grid.string
import com.valtenia.android.streamdeck.ui.grid.waitFor
import java.awt.image.BufferedImage
import java.io.File
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import peer.DesktopPeer
import unnamed.CommunicationContext
import unnamed.DeviceRepository

class ConnectTest : AppTest() {

    private val peerId = newPeerId()
    private val peer = DesktopPeer(peerId, 1000)

    @After
    fun cleanUp() {
        peer.stop()
        System.clearProperty("camera.picture")
    }

    /** What the camera sees: a QR code of [link]. */
    private fun showCamera(link: String) {
        // The code is drawn at 300 × 300. A true cell in the matrix is a dark module, painted 0
        // (black) on 0xFFFFFF (white).
        val matrix = QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 300, 300)
        val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until matrix.width) for (y in 0 until matrix.height) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
        // deleteOnExit removes the image only when the JVM ends, not after each test.
        val file = File.createTempFile("qrcode", ".png").apply { deleteOnExit() }
        ImageIO.write(image, "png", file)
        System.setProperty("camera.picture", file.path)
    }

    /** The grid with a desktop known but none saved leads to the connect screen. */
    private fun openConnectScreen(cameraAllowed: Boolean): AppActivity {
        // With the permission granted before the app opens, no camera alert comes first.
        if (cameraAllowed) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // With the entitlement in place, the grid does not route to the subscription screen.
        Purchases.grantEntitlementForTest("pro_month", null)
        setWifi(true)
        koin<DeviceRepository>().updateDevices(listOf(device(peerId)))
        val app = openApp()
        // Destinations are recorded from here on, so a visit counts even if the app has already
        // moved on by the time waitFor looks.
        val visited = mutableListOf<Int>()
        app.navigation.addOnDestinationChangedListener { _, destination, _ -> visited += destination.id }
        if (!cameraAllowed) {
            waitFor { shownDialog() == string(R.string.camera_access_alert__title) }
            // Declining the camera alert still leads on to the connect screen.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        }
        waitFor { R.id.connectFragment in visited }
        return app
    }

    @Test
    fun scannedCodeConnectsTheDesktopAndGoesBack() {
        peer.start(0)
        // The link carries host:port in a, the desktop name in w and a value in t; the app must
        // connect to exactly this peer.
        showCamera("https://example.com/connect?a=${DesktopPeer.HOST}:${peer.port}&w=$peerId&t=token")
        val app = openConnectScreen(cameraAllowed = true)

        // A successful scan pops back to the grid.
        waitFor { app.navigation.currentDestination!!.id == R.id.gridFragment }
        val recycler = app.findViewById<RecyclerView>(R.id.buttonsRecycler)
        // A tile shows an image only once the peer's images have arrived.
        waitFor { recycler.image(0) != null }
        // CommunicationContext now holds the scanned desktop.
        assertEquals(peerId, koin<CommunicationContext>().device.id)
    }

    @Test
    fun eachMalformedLinkShowsHelpAndConnectsNothing() {
        val app = openConnectScreen(cameraAllowed = true)
        // The view model is driven directly, so each link is parsed without going through the
        // camera.
        val viewModel = (app.screen as ConnectFragment).viewModel
        // The links are empty, missing a, with a non-numeric port, missing w, and missing t, and
        // each one must be rejected.
        listOf(
            "",
            "https://example.com/connect?w=desktop-peer&t=token",
            "https://example.com/connect?a=127.0.0.1:port&w=desktop-peer&t=token",
            "https://example.com/connect?a=127.0.0.1:1&t=token",
            "https://example.com/connect?a=127.0.0.1:1&w=desktop-peer"
        ).forEach { link ->
            ShadowAlertDialog.getLatestAlertDialog()?.dismiss()
            // The previous dialog is dismissed first, so a help dialog that is showing can only
            // come from this link.
            viewModel.analyzeURL(link)
            ShadowLooper.idleMainLooper()
            // The link is the assertion message, so a failure names the link that got through.
            assertEquals(link, string(R.string.connect_help_dialog_title), shownDialog())
        }
        // The device id is still empty, so none of the links set a device.
        assertEquals("", koin<CommunicationContext>().device.id)
        assertEquals(R.id.connectFragment, app.navigation.currentDestination!!.id)
    }

    @Test
    fun withoutCameraPermissionOnlyTheSettingsDialogShows() {
        // A readable code is on offer, so the test can show that it goes unread.
        showCamera("https://example.com/connect?a=127.0.0.1:1&w=$peerId&t=token")
        val app = openConnectScreen(cameraAllowed = false)
        // After the camera alert is declined, the permission rationale dialog is the one showing.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(string(R.string.connect_permission_rationaly_dialog_title), shownDialog())
        // It cannot be cancelled, so only its buttons close it.
        assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable)

        // No camera: the code it would see is never read.
        Thread.sleep(500)
        // The sleep and this idle give any scan a chance to happen before the checks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals("", koin<CommunicationContext>().device.id)
        assertEquals(R.id.connectFragment, app.navigation.currentDestination!!.id)

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // The positive button opens this app's details page in the system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).nextStartedActivity.action)
    }
}
