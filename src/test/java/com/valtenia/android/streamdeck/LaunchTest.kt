package com.valtenia.android.streamdeck

import android.app.Activity
import com.valtenia.android.streamdeck.ui.app.AppActivity
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Starts the app's launcher activity the way Android does: from the package's launch intent. */
@Suppress("UNCHECKED_CAST")
fun startLauncherActivity(): Activity {
    val context = RuntimeEnvironment.getApplication()
    val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(activityClass, intent).setup().get()
}

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun launcherOpensAppActivityAfterSplash() {
        val splash = startLauncherActivity()
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS)

        val next = shadowOf(splash).nextStartedActivity
        assertEquals(AppActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)
    }
}
