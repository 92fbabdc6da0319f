/*
 * Drives the settings screen. onCreate resets the shared app screen state to non-full-screen.
 * onViewCreated sets up the toolbar, version label, click handlers and device list before
 * observing SettingsViewModel. Device rows navigate to a device details screen. The website and
 * subscriptions rows open links, while the connections row opens the connections screen from a
 * camera permission request. A long press on the logo copies the system name to the clipboard.
 */
package com.valtenia.android.streamdeck.ui.settings

import android.Manifest
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import unnamed.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtenia.android.streamdeck.R
import com.valtenia.android.streamdeck.entity.ConnectedDeviceInfo
import com.valtenia.android.streamdeck.ui.app.AppViewModel
import com.valtenia.android.streamdeck.ui.base.BaseFragment
import com.valtenia.android.streamdeck.utils.lifecycle.ToolbarLifecycleObserver
import org.koin.core.parameter.parametersOf
import unnamed.DeviceListAdapter
import unnamed.ScreenMode
import unnamed.SettingsFragmentDirections
import unnamed.askPermissions
import unnamed.copyToClipboard
import unnamed.inject
import unnamed.openUrl
import unnamed.sharedViewModel
import unnamed.viewModel

class SettingsFragment : BaseFragment(2131492913) {

    override val viewModel by viewModel<SettingsViewModel>()
    /**
     * The adapter is injected lazily with a reference to onDeviceClicked, so row taps call back
     * into this fragment.
     */
    private val deviceAdapter by inject<DeviceListAdapter>(parameters = { parametersOf(::onDeviceClicked) })
    /**
     * sharedViewModel gives the activity-scoped instance, so the screen mode set here is the one
     * other screens sharing it see.
     */
    private val appViewModel by sharedViewModel<AppViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()
        setVersionText()
        setupClickListeners()
        setupDeviceList()
        // Observation comes last, so the adapter is attached and the views exist when the first
        // values are delivered.
        observeViewModel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate rather than onViewCreated, so it happens once per fragment instance and
        // not again when the view is recreated from the back stack.
        appViewModel.resetScreenState()
        appViewModel.setScreenMode(ScreenMode.NOT_FULL_SCREEN)
    }

    private fun onDeviceClicked(device: ConnectedDeviceInfo) {
        findNavController().navigate(SettingsFragmentDirections.toDeviceDetails(device))
    }

    private fun observeViewModel() {
        // Observers are tied to viewLifecycleOwner, so they are removed with the view and not
        // stacked up when the view is rebuilt.
        viewModel.devices.observe(viewLifecycleOwner) { observeDevices(it) }
        viewModel.subscriptionExpiration.observe(viewLifecycleOwner) { showDescription(it) }
        viewModel.selectedDeviceId.observe(viewLifecycleOwner) { observeSelectedId(it) }
    }

    private fun observeDevices(devices: List<ConnectedDeviceInfo>) {
        deviceAdapter.setDevices(devices)
    }

    private fun observeSelectedId(selectedId: String) {
        deviceAdapter.selectedId = selectedId
    }

    private fun showDescription(subscriptionExpiration: String?) {
        // subscriptionExpiration has no initial value, so if the lookup fails nothing is posted,
        // this is never called, and the text keeps its layout default.
        requireView().findViewById<TextView>(R.id.tvSettingsDescription).text =
            getString(2131689582, subscriptionExpiration)
    }

    private fun setupClickListeners() {
        requireView().findViewById<ConstraintLayout>(R.id.clWebsite).setOnClickListener(::openWebsite)
        requireView().findViewById<ConstraintLayout>(R.id.clSubscriptions).setOnClickListener(::openSubscriptions)
        // Connections is reached through the callback given to askPermissions for the camera
        // permission rather than by navigating directly.
        requireView().findViewById<ConstraintLayout>(R.id.clConnections).setOnClickListener(::requestCameraPermission)
        requireView().findViewById<ImageView>(R.id.ivStreamDeckIcon).setOnLongClickListener(::onLogoLongClick)
    }

    private fun openWebsite(v: View) {
        openUrl(getString(R.string.stream_deck_website))
    }

    private fun openSubscriptions(v: View) {
        openUrl(getString(R.string.subscriptions_link))
    }

    private fun requestCameraPermission(v: View) {
        askPermissions(arrayOf(Manifest.permission.CAMERA)) {
            findNavController().navigate(SettingsFragmentDirections.toConnections(false))
        }
    }

    // Copies the system information to the clipboard
    private fun onLogoLongClick(v: View): Boolean {
        context?.let {
            // If the fragment has no context, nothing is copied, though the long press is still
            // consumed.
            it.copyToClipboard(viewModel.systemName)
        }
        // Returning true marks the long press as handled, so no ordinary click is delivered after
        // it.
        return true
    }

    private fun setupDeviceList() {
        requireView().findViewById<RecyclerView>(R.id.rvConnectedDevices).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = deviceAdapter
            val divider = context.getDrawable(2131165339)
            // If the drawable cannot be loaded, the list is shown without any divider decoration.
            if (divider != null) {
                DividerItemDecoration(context, DividerItemDecoration.VERTICAL).apply {
                    setDrawable(divider)
                    // Inside apply, this is the decoration, while addItemDecoration resolves to
                    // the enclosing RecyclerView.
                    addItemDecoration(this)
                }
            }
        }
    }

    private fun setupToolbar() {
        // The observer is registered on the view's lifecycle, not the fragment's, so each newly
        // created view gets its own toolbar setup.
        viewLifecycleOwner.lifecycle.addObserver(
            ToolbarLifecycleObserver(activity).apply {
                setTitle(getString(2131689586))
                setShowBackButton(true)
                setShowToolbar(true)
            }
        )
    }

    @SuppressLint("SetTextI18n")
    private fun setVersionText() {
        requireView().findViewById<TextView>(R.id.tvVersion).text =
            getString(2131689577) + " 1.4.0 (74)"
    }
}
