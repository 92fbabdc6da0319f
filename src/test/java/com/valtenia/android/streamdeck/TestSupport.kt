/*
 * Shared Robolectric groundwork for the app tests. AppTest gives each test a plain printing
 * handler for uncaught errors and stops Koin afterwards, so the next test's App can start
 * injection again. The top-level helpers launch the app the way the platform does and follow the
 * splash to AppActivity. setWifi swaps the emulated network and broadcasts the change, so tests
 * can call it before or after the app is up.
 */
package com.valtenia.android.streamdeck

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.valtenia.android.streamdeck.ui.app.AppActivity
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkInfo

/**
 * Each test gets a new App, which starts injection again: the previous one is stopped after each test. An error
 * left on a thread of an earlier test's App is printed, not handed to App Center's crash handler, which would end
 * the test JVM.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @Before
    fun printUncaughtErrors() {
        // This is set in every @Before because a handler installed while an earlier test ran would
        // otherwise still be the JVM-wide default.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> e.printStackTrace() }
    }

    @After
    fun stopInjection() {
        // Without this, the next test's App would fail to start Koin, because a global context
        // would still exist.
        stopKoin()
    }
}

/** Starts the app's launcher activity the way Android does: from the package's launch intent. */
@Suppress("UNCHECKED_CAST")
fun startLauncherActivity(): Activity {
    val context = RuntimeEnvironment.getApplication()
    // The !! fails the test at once if the manifest declares no launcher entry for the package.
    val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    // The class is loaded by name from the intent's component, so this helper follows whatever the
    // manifest marks as the launcher.
    val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
    // setup() drives create, start, postCreate, resume and visible, as a real launch would.
    return Robolectric.buildActivity(activityClass, intent).setup().get()
}

/** Starts the launcher, lets the splash pass and starts the activity it opens: the main window. */
fun startAppActivity(): ActivityController<AppActivity> {
    val splash = startLauncherActivity()
    // The 1.5 s of main-looper clock lets the splash's delayed start of the next activity fire.
    // Robolectric records that start instead of performing it.
    ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS)
    // The recorded intent is reused, so AppActivity gets whatever extras the splash put in it.
    return Robolectric.buildActivity(AppActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
}

/** Sets the active network to Wi-Fi (or none) and tells the app as the platform does. */
@Suppress("DEPRECATION")
fun setWifi(connected: Boolean) {
    val context = RuntimeEnvironment.getApplication()
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // Connected means an active CONNECTED TYPE_WIFI network. Disconnected means no active network
    // at all.
    shadowOf(manager).setActiveNetworkInfo(
        if (connected) ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED
        ) else null
    )
    // Changing the shadow alone notifies nobody; receivers registered for CONNECTIVITY_ACTION
    // react only to this broadcast.
    context.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
}
