/*
 * Drives the Apple sign-in flow two ways. One way is through the sign-in button on the
 * transfer-subscription and sign-in screens, checking the toasts and where navigation ends. The
 * other is logInWithApple called directly on each SignInWithAppleResult. The screen tests reach
 * their destination with open(), which starts the app on its home screen and navigates from there.
 * They answer the sign-in either with nothing queued, which ends as a cancel, or with a token
 * queued on SignInWebViewController. The direct tests read the emitted pair of user id and result,
 * and the appUserID that Purchases holds, with and without an active entitlement.
 */
package com.valtenia.android.streamdeck.ui.sign_in

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.revenuecat.purchases.Purchases
import com.valtenia.android.streamdeck.AppTest
import com.valtenia.android.streamdeck.R
import com.valtenia.android.streamdeck.setWifi
import com.valtenia.android.streamdeck.ui.app.AppActivity
import com.valtenia.android.streamdeck.ui.grid.GridFragment
import com.valtenia.android.streamdeck.ui.settings.transfer_subscription.TransferSubscriptionFragment
import com.valtenia.android.streamdeck.ui.subscription.currentScreen
import com.valtenia.android.streamdeck.ui.subscription.openAppScreen
import com.valtenia.android.streamdeck.ui.subscription.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import unnamed.SignInResult
import unnamed.SignInWebViewController
import unnamed.SignInWithAppleResult
import unnamed.logInWithApple

class SignInTest : AppTest() {

    /** Opens [destination] with the app's NavController from the home screen, Wi-Fi off so the grid stays put. */
    private fun open(destination: Int): Fragment {
        setWifi(false)
        val activity = openAppScreen().requireActivity() as AppActivity
        // Navigates with the NavController of the screen on show; idling the main looper lets the
        // fragment transaction run, so that currentScreen() returns the new destination.
        NavHostFragment.findNavController(activity.currentScreen()).navigate(destination)
        ShadowLooper.idleMainLooper()
        return activity.currentScreen()
    }

    private fun Fragment.signIn(): AppActivity {
        // Taken before the click, so that it is still at hand if the click navigates this fragment
        // away.
        val activity = requireActivity() as AppActivity
        requireView().findViewById<TextView>(R.id.btSignInApple).performClick()
        // settle() runs the looper for its default 300 ms, so the sign-in's background work and
        // the toast it posts are done before the asserts.
        settle()
        return activity
    }

    private fun SignInWithAppleResult.outcome(): Pair<String, SignInResult> {
        var outcome: Pair<String, SignInResult>? = null
        // The LiveData value lands in outcome only once the main looper runs; the !! fails the
        // test if nothing was emitted.
        logInWithApple().observeForever { outcome = it }
        ShadowLooper.idleMainLooper()
        return outcome!!
    }

    @Test
    fun transferScreenToastsTheOutcomeAndShowsTheStoredUser() {
        val screen = open(R.id.transferSubscriptionFragment)
        assertEquals(TransferSubscriptionFragment::class.java, screen.javaClass)
        val signed = screen.requireView().findViewById<TextView>(R.id.tvSigned)

        // No answer is queued, so this sign-in ends as a cancel: the toast says so and tvSigned
        // stays hidden.
        screen.signIn()
        assertEquals("User canceled sign in", ShadowToast.getTextOfLatestToast())
        assertFalse(signed.isShown)

        // The entitlement is granted before the token is queued, so the second sign-in finds an
        // active subscription and tvSigned is shown.
        Purchases.grantEntitlementForTest("pro_year", null)
        SignInWebViewController.answerNextSignIn(SignInWithAppleResult.Success(TOKEN))
        screen.signIn()
        assertEquals("You have already signed in!", ShadowToast.getTextOfLatestToast())
        assertTrue(signed.isShown)
    }

    @Test
    fun signInScreenToastsCancelAndEndsHome() {
        val screen = open(R.id.signInFragment)
        assertEquals(SignInFragment::class.java, screen.javaClass)

        val activity = screen.signIn()
        assertEquals("User canceled sign in", ShadowToast.getTextOfLatestToast())
        assertEquals(GridFragment::class.java, activity.currentScreen().javaClass)
    }

    @Test
    fun tokenSubLogsInAndSucceedsOnlyWithActiveEntitlement() {
        // Without an entitlement the log-in still happens, as appUserID shows, but the result is a
        // failure; granting one turns the same token into a success.
        assertEquals(SUB to SignInResult.Failure("No subscriptions!"), SignInWithAppleResult.Success(TOKEN).outcome())
        assertEquals(SUB, Purchases.sharedInstance.appUserID)

        Purchases.grantEntitlementForTest("pro_month", null)
        assertEquals(SUB to SignInResult.Success, SignInWithAppleResult.Success(TOKEN).outcome())
    }

    @Test
    fun undecodableTokenLogsInWithEmptyIdAndFailureAndCancelGiveTheirTexts() {
        // A token whose payload can't be read still logs in, with an empty id.
        assertEquals("", SignInWithAppleResult.Success("eyJhbGciOiJSUzI1NiJ9.bm90IGpzb24.c2ln").outcome().first)
        assertEquals("", Purchases.sharedInstance.appUserID)

        // A failure passes on its exception's message and a cancel gives a fixed text, both with
        // an empty id.
        assertEquals("" to SignInResult.Failure("invalid_grant"),
            SignInWithAppleResult.Failure(IllegalStateException("invalid_grant")).outcome())
        assertEquals("" to SignInResult.Failure("User canceled sign in"), SignInWithAppleResult.Cancel.outcome())
    }

    private companion object {
        /**
         * Both the returned id and appUserID are compared with this value when TOKEN is used.
         */
        const val SUB = "001234.5b3a3bdf9c0b4f049c1471cae1cd1d8d.0001"

        /** An id token whose payload, base64url, holds a '-': {"iss":...,"sub":SUB,"email":"jane~doe@example.com",...}. */
        const val TOKEN = "eyJraWQiOiJXNldjT0tCIiwiYWxnIjoiUlMyNTYifQ." +
            "eyJpc3MiOiJodHRwczovL2FwcGxlaWQuYXBwbGUuY29tIiwiYXVkIjoiY29tLmV4YW1wbGUud2ViIiwic3ViIjoiMDAxMjM0LjViM2Ez" +
            "YmRmOWMwYjRmMDQ5YzE0NzFjYWUxY2QxZDhkLjAwMDEiLCJlbWFpbCI6ImphbmV-ZG9lQGV4YW1wbGUuY29tIiwiZW1haWxfdmVyaWZp" +
            "ZWQiOiJ0cnVlIn0.c2lnbmF0dXJl"
    }
}
