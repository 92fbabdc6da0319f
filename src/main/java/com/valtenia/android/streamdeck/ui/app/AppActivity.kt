/*
 * Hosts the app's screens in one activity, keeps the display on, and connects the view model's
 * LiveData to the window. Orientation requests change requestedOrientation, screen-mode events set
 * system UI flags, and Wi-Fi state shows or hides a blocking connection dialog. The dialog is
 * built lazily, so pausing before it was ever needed does not create it. A process-wide
 * uncaught-exception handler is installed in onCreate and the earlier one is restored in
 * onDestroy, so those two calls must stay paired.
 */
package com.valtenia.android.streamdeck.ui.app

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.valtenia.android.streamdeck.R
import com.valtenia.android.streamdeck.ui.base.BaseActivity
import com.microsoft.appcenter.crashes.Crashes
import kotlinx.android.synthetic.main.activity_app.toolbar
import unnamed.ErrorCategory
import unnamed.OrientationController
import unnamed.LiveDataObserver
import unnamed.ScreenMode
import unnamed.ScreenModeListener
import unnamed.ScreenModeObserver
import unnamed.ToolbarHost
import unnamed.viewModel

class AppActivity :
    BaseActivity(),
    OrientationController,
    LiveDataObserver,
    ScreenModeListener {

    override val layoutId: Int = R.layout.activity_app
    override val viewModel: AppViewModel by viewModel()

    /**
     * Kept as a separate Lazy so onPause can ask isInitialized() without creating the dialog;
     * because it is not cancelable, back presses and outside taps do not close it.
     */
    private val connectionDialogLazy: Lazy<AlertDialog> = lazy {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.webName2))
            .setMessage(getString(R.string.message2))
            .setPositiveButton(R.string.open_settings) { _, _ ->
                startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
            }
            .setCancelable(false)
            .create()
            .apply {
                // A bare ProgressBar becomes the dialog's custom view, wrap-sized so it does not
                // stretch across the dialog.
                val progress = ProgressBar(this@AppActivity).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                }
                setView(progress)
            }
    }
    private val connectionDialog: AlertDialog by connectionDialogLazy

    // The handler installed before this activity's, put back when the activity is destroyed, so a
    // re-created activity does not chain onto a destroyed one.
    private var previousHandler: Thread.UncaughtExceptionHandler? = null

    // Reports uncaught exceptions, then hands them on to the previously installed handler.
    private fun installCrashHandler() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(object : Thread.UncaughtExceptionHandler {
            // Read while the object is being constructed, which is before the setDefault call
            // around it runs, so this holds the same handler as previousHandler and not this
            // object; reading it later would make the handler call itself.
            private val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()

            override fun uncaughtException(t: Thread, e: Throwable) {
                // Reports the error and clears the shared flag first, then delegates so whatever
                // the earlier handler does still happens; if there was none, nothing more runs.
                Crashes.trackError(e, ErrorCategory.APP_UNCAUGHT_EXCEPTION.toProperties(), null)
                viewModel.resetSharedFlag()
                defaultHandler?.uncaughtException(t, e)
            }
        })
    }

    private fun setupToolbar() {
        toolbar.setOnLeftIconClickListener { onBackPressed() }
    }

    override fun getToolbarHost(): ToolbarHost = toolbar

    override fun lockLandscape() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun lockPortrait() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onScreenModeChanged(mode: ScreenMode) {
        when (mode) {
            // Immersive sticky hides the status and navigation bars and lets a swipe show them
            // briefly, while the LAYOUT flags lay content out as if the bars were gone, so it does
            // not jump when they reappear.
            ScreenMode.FULL_SCREEN -> window.decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN)

            // Zero clears every flag set above and brings the bars back; any other mode leaves the
            // current flags as they are.
            ScreenMode.NOT_FULL_SCREEN -> window.decorView.systemUiVisibility = 0
            else -> { }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        installCrashHandler()
        setupToolbar()

        // The activity itself observes orientation, but full-screen events arrive wrapped in
        // OneShot, so they go through a ScreenModeObserver that is given this activity as its
        // listener.
        viewModel.orientationState.observe(this, this)
        viewModel.fullScreenState.observe(this, ScreenModeObserver(this))

        viewModel.wifiStatus
            .observe(this) { connected -> updateConnectionDialog(connected) }
    }

    override fun onDestroy() {
        Thread.setDefaultUncaughtExceptionHandler(previousHandler)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Checking isInitialized avoids building the dialog only to dismiss it, and dismiss,
        // unlike hide, gives up its window while the activity is paused.
        if (connectionDialogLazy.isInitialized()) {
            connectionDialog.dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
        // Queries connectivity directly, so the dialog that onPause dismissed comes back at once
        // if the device is still offline, without waiting for a new wifiStatus value.
        if (!viewModel.isConnected(this)) {
            connectionDialog.show()
        }
    }

    private fun updateConnectionDialog(connected: Boolean) {
        if (connected) {
            // hide keeps the dialog's window for the next show.
            connectionDialog.hide()
        } else {
            connectionDialog.show()
        }
    }

    companion object {
        /**
         * Intent that starts this activity from any context.
         */
        fun createIntent(context: Context) = Intent(context, AppActivity::class.java)
    }
}
