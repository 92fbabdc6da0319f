/*
 * Checks under Robolectric that the launcher screen hands over to AppActivity: it starts the
 * launcher activity, runs the main looper forward, then reads which activity it started and
 * whether it is finishing.
 */
package com.valtenia.android.streamdeck

import com.valtenia.android.streamdeck.ui.app.AppActivity
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

class LaunchTest : AppTest() {

    @Test
    fun launcherOpensAppActivityAfterSplash() {
        val splash = startLauncherActivity()
        // 1500 ms of looper time must be enough for the launcher to start AppActivity; otherwise
        // nextStartedActivity is null and the test fails.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS)

        val next = shadowOf(splash).nextStartedActivity
        assertEquals(AppActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)
    }
}
