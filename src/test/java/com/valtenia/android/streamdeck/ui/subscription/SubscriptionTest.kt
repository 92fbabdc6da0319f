/*
 * Holds helpers that the sign-in tests share, and tests the subscription screen that starting the
 * app shows with Wi-Fi on and no subscription. openAppScreen starts the activity and settles.
 * settle pumps the main looper against the clock so background work can finish, and currentScreen
 * reads the nav host's primary fragment. The screen tests click a button and settle until the
 * screen changes or time runs out. Then they check which screen is shown and which products the
 * subscription repository reports active. pricingRules checks the price helpers on their own, with
 * prices given in micros, millionths of a unit.
 */
package com.valtenia.android.streamdeck.ui.subscription

import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.revenuecat.purchases.Purchases
import com.valtenia.android.streamdeck.AppTest
import com.valtenia.android.streamdeck.R
import com.valtenia.android.streamdeck.setWifi
import com.valtenia.android.streamdeck.startAppActivity
import com.valtenia.android.streamdeck.ui.app.AppActivity
import com.valtenia.android.streamdeck.ui.grid.GridFragment
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import unnamed.SubscriptionRepository
import unnamed.decimalPlaces
import unnamed.formatMonthlyPrice
import unnamed.percentSaved
import unnamed.percentSavedText

/** Opens the app from its launcher, as Android does, and returns the screen its nav host shows. */
fun openAppScreen(): Fragment {
    val activity = startAppActivity().get()
    // Gives the startup's background work its 300 ms before the current screen is read.
    settle()
    return activity.currentScreen()
}

/** Runs the main looper while the view models' background work ends: for [ms], or until [done]. */
fun settle(ms: Long = 300, done: () -> Boolean = { false }) {
    val end = System.currentTimeMillis() + ms
    // The loop always runs at least once, sleeping 10 ms a round so background threads can post
    // results; with the default 300 ms that is about 30 rounds unless done() turns true first, and
    // the last idle runs whatever was posted after the final check.
    do {
        ShadowLooper.idleMainLooper()
        Thread.sleep(10)
    } while (!done() && System.currentTimeMillis() < end)
    ShadowLooper.idleMainLooper()
}

/**
 * The nav host marks the destination on show as its primary navigation fragment; the !! throws if
 * none is set.
 */
fun AppActivity.currentScreen(): Fragment =
    (supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment!!

class SubscriptionTest : AppTest() {

    /**
     * Blocks the test thread until the repository answers, then keeps only the product ids, e.g.
     * listOf("pro_year").
     */
    private fun activeProducts() = runBlocking {
        KoinContextHandler.get().get<SubscriptionRepository>().getActiveSubscriptions().map { it.productIdentifier }
    }

    private fun Fragment.click(id: Int): AppActivity {
        val activity = requireActivity() as AppActivity
        requireView().findViewById<TextView>(id).performClick()
        // Stops as soon as the screen changes; when it doesn't, as after a failed purchase, the
        // whole 300 ms passes.
        settle { activity.currentScreen() != this }
        return activity
    }

    @Test
    fun gridWithoutSubscriptionShowsPricesAndPaysOnlyWhenBillingSucceeds() {
        setWifi(true)
        val screen = openAppScreen()
        assertEquals(SubscriptionFragment::class.java, screen.javaClass)
        val view = screen.requireView()
        // $2.99 a month comes to 35.88 a year, and 24.99 / 35.88 ≈ 0.696, so about 30% is saved;
        // 24.99 / 12 ≈ 2.0825 shows as $2.08.
        assertEquals("\$2.99 /month", view.findViewById<Button>(R.id.btSubscribeMonth).text.toString())
        assertEquals("\$24.99 /year", view.findViewById<Button>(R.id.btSubscribeYear).text.toString())
        assertEquals("Save 30%, only \$2.08 a month", view.findViewById<TextView>(R.id.tvSubscribeSave).text.toString())

        // Until purchases are approved, both buttons leave the screen in place and no product
        // becomes active.
        assertEquals(screen, screen.click(R.id.btSubscribeMonth).currentScreen())
        assertEquals(screen, screen.click(R.id.btSubscribeYear).currentScreen())
        assertTrue(activeProducts().isEmpty())

        // With approval the yearly purchase goes through, the app moves to the grid and pro_year
        // is the one active product.
        Purchases.approvePurchasesForTest()
        assertEquals(GridFragment::class.java, screen.click(R.id.btSubscribeYear).currentScreen().javaClass)
        assertEquals(listOf("pro_year"), activeProducts())
    }

    @Test
    fun restoreWithNothingToRestoreStaysAndRestoredSubscriptionReturnsToGrid() {
        setWifi(true)
        val screen = openAppScreen()
        // With nothing to restore the screen stays; an active pro_month entitlement sends restore
        // to the grid.
        assertEquals(screen, screen.click(R.id.tvRestore).currentScreen())

        Purchases.grantEntitlementForTest("pro_month", null)
        assertEquals(GridFragment::class.java, screen.click(R.id.tvRestore).currentScreen().javaClass)
    }

    @Test
    fun loadErrorShowsTheDialog() {
        setWifi(true)
        // Failing the offerings before start makes the screen show the error dialog.
        Purchases.failOfferingsForTest("Billing service unavailable")
        val screen = openAppScreen()
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(screen.getString(R.string.subscription_dialog_title), dialog.title)
        assertEquals(screen.getString(R.string.subscription_dialog_text), dialog.message)
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }

    @Test
    fun pricingRules() {
        // Ten a month is 120 a year, and 96 saves 24 of that, which is 20%; a zero yearly or
        // negative monthly price gives 0.
        assertEquals(20, percentSaved(96f, 10f))
        assertEquals(0, percentSaved(0f, 10f))
        assertEquals(0, percentSaved(96f, -10f))
        // The text form takes micros and falls back to 0% for a negative yearly or zero monthly
        // price.
        assertEquals("0%", percentSavedText(-24_990_000, 2_990_000))
        assertEquals("0%", percentSavedText(24_990_000, 0))

        // Digits after the decimal point: one in 12.5/yr, two in 1,234.56, and a whole price such
        // as $25 still gives two.
        assertEquals(1, decimalPlaces("12.5/yr"))
        assertEquals(2, decimalPlaces("1,234.56"))
        assertEquals(2, decimalPlaces("\$25"))

        // The micros are divided by 12 and written with the given price's decimal places and the
        // text around its number: 12.5 / 12 ≈ 1.04 shows as 1.0/yr, 1234.56 / 12 = 102.88, and 25
        // / 12 ≈ 2.08 keeps its US$ prefix.
        assertEquals("1.0/yr", formatMonthlyPrice("12.5/yr", 12_500_000))
        assertEquals("102.88 €", formatMonthlyPrice("1,234.56 €", 1_234_560_000))
        assertEquals("US\$2.08", formatMonthlyPrice("US\$25", 25_000_000))
    }
}
