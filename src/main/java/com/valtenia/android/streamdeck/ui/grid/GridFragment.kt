/*
 * Shows the button grid: a three-column RecyclerView inside a MotionLayout, fed by the
 * GridViewModel's adapter and sized once the recycler has been measured. View-model events drive
 * the connection dialogs, a camera-permission check before the connect screen, and navigation to
 * the settings, subscription, rating and no-device screens. The first orientation from
 * rotationState is applied at once, and later ones pass through a debouncer; each one rotates the
 * adapter's items and moves the MotionLayout between its start and end sets. In landscape,
 * onCreateView skips all grid, toolbar and lifecycle-observer setup.
 */
package com.valtenia.android.streamdeck.ui.grid

import android.Manifest
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.valtenia.android.streamdeck.R
import com.valtenia.android.streamdeck.ui.app.AppViewModel
import com.valtenia.android.streamdeck.ui.base.BaseFragment
import com.valtenia.android.streamdeck.utils.lifecycle.ToolbarLifecycleObserver
import com.github.florent37.runtimepermission.kotlin.askPermission
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.fragment_grid.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.ScreenMode
import unnamed.SpacingItemDecoration
import unnamed.debounce
import unnamed.findNavController
import unnamed.openLink
import unnamed.sharedViewModel
import unnamed.viewModel

class GridFragment : BaseFragment(R.layout.fragment_grid) {

    companion object {
        /**
         * Asks the view model for a layout from the recycler's current width and height. The
         * callback adds a spacing decoration for the given rows and margin, and writes offset into
         * the top margin of gridItem in the start constraint set.
         */
        private fun setupRecyclerTouchAndSize(
            fragment: GridFragment,
            recycler: RecyclerView,
            gridLayout: MotionLayout,
        ) = fragment.viewModel.calculateLayout(
            recycler.width,
            recycler.height
        ) { rows, margin, offset ->
            recycler.addItemDecoration(SpacingItemDecoration(margin, rows))

            // Pushes the computed value into the grid item's constraint of the start set
            gridLayout.getConstraintSet(R.id.start).getConstraint(R.id.gridItem).layout.topMargin = offset
        }
    }

    override val viewModel: GridViewModel by viewModel()
    private val appViewModel: AppViewModel by sharedViewModel()
    /**
     * A getter that reads viewModel.adapter on every access, so the recycler and the lifecycle
     * observer get the same adapter the view model holds.
     */
    val gridAdapter get() = viewModel.adapter

    /**
     * Lazy, so onDestroy can test isInitialized and avoid building a dialog just to dismiss it.
     * The dialog is not cancelable, so its settings button is the only way out.
     */
    private val connectingDialogLazy = lazy {
        AlertDialog.Builder(context)
            .setTitle(R.string.grid__streamdeck_not_found_title)
            .setMessage(R.string.grid__streamdeck_not_found)
            .setPositiveButton(R.string.grid__settings_btn_caption) { _, _ ->
                navigateToSettings()
            }
            .setCancelable(false)
            .create()
    }
    private val connectingDialog by connectingDialogLazy

    /**
     * Try again restores full screen and schedules a reconnect five seconds later. Cancelling only
     * restores full screen, and Help opens the help link.
     */
    private val failedDialogLazy = lazy {
        AlertDialog.Builder(context)
            .setTitle(R.string.grid__streamdeck_failed_title)
            .setMessage(R.string.grid__streamdeck_failed)
            .setPositiveButton(R.string.grid__try_again_btn_caption) { _, _ ->
                setFullScreen()
                resumeConnectionDelayed()
            }
            .setOnCancelListener {
                setFullScreen()
            }
            .setNegativeButton(R.string.grid__help) { _, _ ->
                openLink(getString(R.string.need_help_link))
            }
            .create()
    }
    private val failedDialog by failedDialogLazy

    /**
     * Every path leads to navigateToConnect: the settings button goes directly, and try again asks
     * for the camera permission again, then navigates whether it is granted or declined.
     */
    private val cameraAccessAlertLazy = lazy {
        AlertDialog.Builder(context)
            .setTitle(getString(R.string.camera_access_alert__title))
            .setMessage(getString(R.string.camera_access_alert__message))
            .setNegativeButton(getString(R.string.camera_access_alert__btn_settings)) { _, _ ->
                navigateToConnect()
            }
            .setPositiveButton(R.string.grid__try_again_btn_caption) { _, _ ->
                askPermission(Manifest.permission.CAMERA) {
                    navigateToConnect()
                }.onDeclined {
                    navigateToConnect()
                }
            }
            .setCancelable(false)
            .create()
    }
    private val cameraAccessAlert by cameraAccessAlertLazy

    /**
     * The pending delayed reconnect. It is replaced by resumeConnectionDelayed and cancelled in
     * onDestroy.
     */
    private var resumeJob: Job? = null

    /**
     * Wraps applyLayoutOrientation in debounce with a 500 ms wait. It is used only for orientation
     * changes after the first, so the orientation the grid starts in is never delayed.
     */
    private val orientationDebouncer: (GridLayoutManagerOrientation) -> Unit = debounce(waitMs = 500L) { orientation ->
        applyLayoutOrientation(orientation)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate, so it fires once per fragment instance rather than on every view
        // recreation.
        appViewModel.onGridOpened()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Camera permission
        observeCameraPermission()
        observeSubscriptionNavigation()
        observeDialogStates()
        observeNavigationEvents()
        observeGridState()
        ivSettings.setOnClickListener {
            navigateToSettings()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = super.onCreateView(inflater, container, savedInstanceState)
        val context = activity
        // False when no activity is attached, so a detached fragment is treated as portrait and
        // gets the full grid setup.
        val horizontalLayout = context != null && context.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE

        if (!horizontalLayout) {
            setFullScreen()
            // The cast requires fragment_grid's root view to be a MotionLayout.
            val gridLayout = root as MotionLayout
            setupButtonsRecycler(gridLayout)

            viewLifecycleOwner.lifecycle.addObserver(ToolbarLifecycleObserver(activity).apply {
                setToolbarVisible(false)
            })
            // The adapter and view model observe the fragment's lifecycle, not the view's, and are
            // added on each portrait onCreateView.
            lifecycle.addObserver(gridAdapter)
            lifecycle.addObserver(viewModel)
        }

        return root
    }

    override fun onDestroy() {
        // Only dialogs already created are dismissed, since reading the delegate of an uncreated
        // one would build it first.
        if (connectingDialogLazy.isInitialized()) connectingDialog.dismiss()
        if (failedDialogLazy.isInitialized()) failedDialog.dismiss()
        if (cameraAccessAlertLazy.isInitialized()) this.cameraAccessAlert.dismiss()
        resumeJob?.cancel()
        super.onDestroy()
    }

    protected open fun setupButtonsRecycler(gridLayout: MotionLayout) {
        val recycler = gridLayout.findViewById<RecyclerView>(R.id.buttonsRecycler)

        // Posting defers the sizing until after a layout pass, so calculateLayout gets the
        // measured width and height instead of zero.
        recycler.apply { post { setupRecyclerTouchAndSize(this@GridFragment, this, gridLayout) } }

        recycler.layoutManager = GridLayoutManager(recycler.context, 3, RecyclerView.VERTICAL, false)
        recycler.adapter = gridAdapter
        // Each touch on an item is forwarded with its adapter position to TouchListener, which
        // hands it to the view model.
        recycler.addOnItemTouchListener(RecyclerItemTouchListener(TouchListener(recycler, this)))

        val anim: SimpleItemAnimator = recycler.itemAnimator as SimpleItemAnimator
        // Turning off change animations makes item updates redraw in place without the default
        // crossfade.
        anim.supportsChangeAnimations = false
    }

    private fun navigateToConnect() {
        // Passes a block that unlocks the screen, clearing the lock set when the camera alert was
        // shown.
        findNavController().safeNavigate(R.id.gridFragment, GridFragmentDirections.acConnect(true)) {
            appViewModel.setScreenLocked(false)
        }
    }

    private fun navigateToSettings() {
        findNavController().safeNavigate(R.id.gridFragment, GridFragmentDirections.acSettings())
    }

    fun observeCameraPermission() {
        viewModel.runningEvent.observeEvent(viewLifecycleOwner) {
            // If the permission is denied, the screen is locked and the alert is shown; if it is
            // granted, the app goes straight to the connect screen.
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                appViewModel.setScreenLocked(true)
                cameraAccessAlert.show()
            } else {
                navigateToConnect()
            }
        }
    }

    fun observeSubscriptionNavigation() {
        viewModel.subscriptionEvent.observeEvent(viewLifecycleOwner) {
            findNavController().safeNavigate(R.id.gridFragment, GridFragmentDirections.acGridToSubscription())
        }
    }

    protected fun observeDialogStates() {
        viewModel.notAvailableEvent.observe(viewLifecycleOwner) {
            connectingDialog.show()
        }
        // Hides the connecting dialog rather than dismissing it, so the lazy instance can be shown
        // again later. A reconnect is also queued.
        viewModel.failedEvent.observe(viewLifecycleOwner) {
            failedDialog.show()
            connectingDialog.hide()
            setFullScreen()
            resumeConnectionDelayed()
        }
        // Hides whichever connection dialog is showing and returns to full screen.
        viewModel.noServicesEvent.observe(viewLifecycleOwner) {
            if (connectingDialog.isShowing) {
                connectingDialog.hide()
            }
            if (failedDialog.isShowing) {
                failedDialog.hide()
            }
            setFullScreen()
        }
    }

    protected fun observeNavigationEvents() {
        viewModel.noDeviceEvent.observeEvent(viewLifecycleOwner) {
            findNavController().navigate(GridFragmentDirections.acGridToNoDevice())
        }
        viewModel.ratingEvent.observeEvent(viewLifecycleOwner) {
            findNavController().safeNavigate(R.id.gridFragment, GridFragmentDirections.acGridToRate())
        }
    }

    protected fun observeGridState() {
        // Local to each onViewCreated call, so every new view applies its first non-null
        // orientation immediately, with no animation, instead of waiting on the debouncer.
        var isFirstTime = true
        viewModel.rotationState.observe(viewLifecycleOwner) { orientation ->
            if (orientation != null) {
                if (isFirstTime) {
                    isFirstTime = false
                    applyLayoutOrientation(orientation, false)
                } else {
                    orientationDebouncer(orientation)
                }
            }
        }
    }

    private fun resumeConnectionDelayed() {
        // Cancelling first keeps at most one reconnect pending. For example, tapping Try again two
        // seconds after a failure restarts the full five-second wait.
        resumeJob?.cancel()
        resumeJob = launch(Dispatchers.Main) {
            delay(TimeUnit.SECONDS.toMillis(5))

            // After the delay, viewOnResume is called on the main dispatcher.
            viewModel.viewOnResume()
        }
    }

    fun applyLayoutOrientation(orientation: GridLayoutManagerOrientation, animate: Boolean = true) {
        gridAdapter.rotation.value = orientation.angle

        // The synthetic gridLayout can be null when no view exists, and in that case only the
        // adapter rotation is updated.
        val layout: MotionLayout? = gridLayout
        if (layout != null) {
            // A duration of 1 ms makes the transition effectively instant for the first
            // application; later changes animate over 400 ms.
            layout.setTransitionDuration(if (animate) 400 else 1)
            // LANDSCAPE_90 and PORTRAIT_180 move to the start constraint set, and every other
            // orientation moves to the end set.
            if (orientation != GridLayoutManagerOrientation.LANDSCAPE_90 &&
                orientation != GridLayoutManagerOrientation.PORTRAIT_180
            ) {
                layout.transitionToEnd()
            } else {
                layout.transitionToStart()
            }
        }
    }

    private fun setFullScreen() {
        appViewModel.setFullScreenState(ScreenMode.FULL_SCREEN)
    }

    /**
     * A function object of position and MotionEvent, which RecyclerItemTouchListener calls for
     * each touch on an item.
     */
    private class TouchListener(
        private val view: RecyclerView,
        private val fragment: GridFragment
    ) : (Int, MotionEvent) -> Unit {
        override fun invoke(position: Int, event: MotionEvent) {
            position.onTouchEvent(event)
        }

        private fun Int.onTouchEvent(event: MotionEvent) {
            // hide is called on the recycler's context only on first contact. Every event,
            // including ACTION_DOWN, then goes to the view model with its position.
            if (event.action == MotionEvent.ACTION_DOWN) {
                view.context.hide()
            }
            fragment.viewModel.onTouchEvent(this, event)
        }
    }
}
