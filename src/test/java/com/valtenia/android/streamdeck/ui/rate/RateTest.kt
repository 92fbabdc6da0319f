/*
 * Checks when the grid shows the rating prompt and what its two buttons do, both through a
 * launched activity and by calling the grid view model's connect() directly. The setup puts the
 * shared repository just past every condition. Each test then moves one value, mostly
 * lastRatingTime via daysAgo, to one side or the other of a threshold. The activity tests find the
 * dialog among the nav host's child fragments and read the started intent from Robolectric's
 * shadow. The view-model tests count ratingEvent and notAvailableEvent emissions to tell whether a
 * connect() prompted.
 */
package com.valtenia.android.streamdeck.ui.rate

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import com.revenuecat.purchases.Purchases
import com.valtenia.android.streamdeck.AppTest
import com.valtenia.android.streamdeck.R
import com.valtenia.android.streamdeck.setWifi
import com.valtenia.android.streamdeck.ui.app.AppActivity
import com.valtenia.android.streamdeck.startAppActivity
import com.valtenia.android.streamdeck.ui.app.waitUntil
import com.valtenia.android.streamdeck.ui.grid.GridFragment
import com.valtenia.android.streamdeck.ui.grid.GridViewModel
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.koin.core.context.KoinContextHandler
import org.koin.core.qualifier.named
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.SharedDataRepository

class RateTest : AppTest() {

    private lateinit var sharedData: SharedDataRepository

    /**
     * Gives a wall-clock time that many whole days back, e.g. daysAgo(6) is now minus 518,400,000
     * ms; the tests use it to set lastRatingTime one day either side of each wait.
     */
    private fun daysAgo(days: Long) = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days)

    /** Wi-Fi, a subscription and 30 app starts: all that connect() asks before the rating rule. */
    @Before
    fun dueForRating() {
        // The tests read ratingEnabled, lastRatingTime and ratingCount back from this instance, so
        // they rely on the graph handing the app this same repository.
        sharedData = KoinContextHandler.get().get()
        sharedData.setCounter(30)
        // Six days back is past the five-day first wait that the wait test shows, so a launched
        // grid prompts straight away.
        sharedData.lastRatingTime = daysAgo(6)
        Purchases.grantEntitlementForTest("month", null)
        setWifi(true)
    }

    /**
     * Gives null both when no RateDialog is attached and when more than one is, so a wait for
     * non-null passes only with exactly one shown.
     */
    private fun rateDialog(activity: AppActivity) = activity.supportFragmentManager.findFragmentById(R.id.navHostFragment)!!
        .childFragmentManager.fragments.filterIsInstance<RateDialog>().singleOrNull()

    private fun RateDialog.click(id: Int) = requireView().findViewById<View>(id).performClick()

    @Test
    fun gridOpensRateDialogWhenDueAndRateTurnsThePromptOffAndOpensTheStore() {
        val activity = startAppActivity().get()
        waitUntil { rateDialog(activity) != null }

        rateDialog(activity)!!.click(R.id.vgRate)
        waitUntil { rateDialog(activity) == null }

        assertFalse(sharedData.ratingEnabled)
        // Robolectric records started activities instead of running them, so the store intent can
        // be read back here.
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=${activity.packageName}", store.dataString)
    }

    @Test
    fun noClosesTheDialogAndWithoutAStoreRateOpensTheWebPage() {
        val controller = startAppActivity()
        val activity = controller.get()
        waitUntil { rateDialog(activity) != null }
        // Unlike rate, the no button leaves ratingEnabled on, which is what lets a second prompt
        // come later in this test.
        rateDialog(activity)!!.click(R.id.tvNo)
        waitUntil { rateDialog(activity) == null }
        assertTrue(sharedData.ratingEnabled)

        // Only a browser takes the link.
        val web = Uri.parse("https://play.google.com/store/apps/details?id=${activity.packageName}")
        // Registers a resolver only for the https link; with checkActivities(true), Robolectric
        // throws ActivityNotFoundException for an intent that nothing resolves, so the market:
        // link fails and only the web page can start.
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, web),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        // The second prompt comes 30 days after the first.
        sharedData.lastRatingTime = daysAgo(31)
        // The test relies on the resume making the grid run the rule again with the new
        // lastRatingTime.
        controller.pause().resume()
        waitUntil { rateDialog(activity) != null }
        rateDialog(activity)!!.click(R.id.vgRate)
        waitUntil { rateDialog(activity) == null }

        assertEquals(web, shadowOf(activity).nextStartedActivity.data)
    }

    /**
     * Per-instance counters that start at zero in each test, since JUnit makes a new instance per
     * test method; the observers in gridViewModel bump them.
     */
    private var prompts = 0
    private var connects = 0

    /** Runs the grid's connect() on its view model from the real graph; true if it fired the rating prompt. */
    private fun GridViewModel.promptsOnConnect(): Boolean {
        val before = prompts to connects
        connect()
        // Waits on the not-available count rather than on prompts, because a connect() that
        // doesn't prompt emits no ratingEvent to wait for.
        waitUntil { connects > before.second }
        return prompts > before.first
    }

    /**
     * Koin throws if a scope with the id "grid" already exists, so each test calls this at most
     * once.
     */
    private fun gridViewModel() = KoinContextHandler.get().createScope("grid", named<GridFragment>())
        .get<GridViewModel>().apply {
            ratingEvent.observeForever { prompts++ }
            // No desktop is known, so each connect() ends here, after the rating rule.
            notAvailableEvent.observeForever { connects++ }
        }

    @Test
    fun ratingPromptWaitsFiveDaysThenThirtyThenThirtyThenNeverAgain() {
        val grid = gridViewModel()
        // Four days is under the first five-day wait, so no prompt comes.
        sharedData.lastRatingTime = daysAgo(4)
        assertFalse(grid.promptsOnConnect())
        // Each round, wait − 1 days gives no prompt and wait + 1 gives one, which resets
        // lastRatingTime to now; e.g. in the second round 29 days stays silent and 31 prompts, and
        // the three rounds bring ratingCount to 3.
        for (wait in listOf(5L, 30L, 30L)) {
            sharedData.lastRatingTime = daysAgo(wait - 1)
            assertFalse(grid.promptsOnConnect())
            sharedData.lastRatingTime = daysAgo(wait + 1)
            assertTrue(grid.promptsOnConnect())
            assertTrue(sharedData.lastRatingTime > daysAgo(1))
        }
        assertEquals(3, sharedData.ratingCount)
        // After three prompts no gap is long enough, so even 1000 days gives none.
        sharedData.lastRatingTime = daysAgo(1000)
        assertFalse(grid.promptsOnConnect())
    }

    @Test
    fun ratingPromptNeedsItOnAStoredFirstTimeAndThirtySessions() {
        val grid = gridViewModel()
        sharedData.setCounter(29)
        assertFalse(grid.promptsOnConnect())

        sharedData.setCounter(30)
        sharedData.setRatePromptEnabled(false)
        assertFalse(grid.promptsOnConnect())

        // The first run only stores the time, from which the 5 days count.
        sharedData.setRatePromptEnabled(true)
        sharedData.lastRatingTime = 0L
        assertFalse(grid.promptsOnConnect())
        assertNotEquals(0L, sharedData.lastRatingTime)
        assertEquals(0, sharedData.ratingCount)
        // This connect() finds the time just stored, under a day old and short of the five-day
        // wait, so it stays silent too.
        assertFalse(grid.promptsOnConnect())
    }
}
