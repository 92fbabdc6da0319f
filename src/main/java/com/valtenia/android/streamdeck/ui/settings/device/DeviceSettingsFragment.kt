/*
 * Shows a connect or disconnect screen for one device passed in through the navigation arguments.
 * The device id from those arguments keys the view model, and the device name becomes the toolbar
 * title. After the toolbar is set, the fragment observes three view model streams. Each
 * connectedState value redraws the title, the description and the action click. The navigate and
 * back events take the user away once the view model has finished a connect or a disconnect.
 */
package com.valtenia.android.streamdeck.ui.settings.device

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import unnamed.findNavController
import com.valtenia.android.streamdeck.R
import com.valtenia.android.streamdeck.entity.ConnectedDeviceInfo
import com.valtenia.android.streamdeck.ui.base.BaseFragment
import com.valtenia.android.streamdeck.utils.lifecycle.ToolbarLifecycleObserver
import org.koin.core.parameter.parametersOf
import unnamed.DeviceSettingsFragmentArgs
import unnamed.DeviceSettingsFragmentDirections
import unnamed.viewModel

class DeviceSettingsFragment : BaseFragment(R.layout.fragment_settings_device) {

    /**
     * The arguments are read lazily, on first use, so the fragment must be attached by then;
     * requireArguments throws if no argument bundle was supplied.
     */
    private val connectedDeviceInfo: ConnectedDeviceInfo by lazy {
        DeviceSettingsFragmentArgs.fromBundle(requireArguments()).connectedDeviceInfo
    }

    /**
     * The device id is the parameter Koin passes when it builds the view model, which compares it
     * against each device the connection layer reports.
     */
    override val viewModel: DeviceSettingsViewModel by viewModel { parametersOf(connectedDeviceInfo.id) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()
        observeViewModel()
    }

    private fun observeViewModel() {
        // Every observer is bound to viewLifecycleOwner, so all three are removed when the view is
        // destroyed and registered again if it is recreated.
        viewModel.navigateEvent.observe(viewLifecycleOwner) {
            findNavController().navigate(DeviceSettingsFragmentDirections.actionConnected())
        }
        viewModel.backEvent.observe(viewLifecycleOwner) {
            activity?.onBackPressed()
        }
        viewModel.connectedState.observe(viewLifecycleOwner) {
            updateDeviceState(it)
        }
    }

    /**
     * Each emission rebinds both texts and replaces the click listener, so a click acts on the
     * latest state. For example, true shows the disconnect strings and a click calls disconnect.
     */
    private fun updateDeviceState(isConnected: Boolean) {
        requireView().findViewById<TextView>(R.id.tvDeviceTitle).text =
            getString(if (isConnected) R.string.disconnect else R.string.connect_title)
        requireView().findViewById<TextView>(R.id.tvDeviceDescription).text =
            getString(if (isConnected) R.string.disconnect_description else R.string.connect_descr)
        requireView().findViewById<LinearLayout>(R.id.llAction).setOnClickListener {
            if (isConnected) viewModel.disconnect() else viewModel.connect()
        }
    }

    private fun setupToolbar() {
        viewLifecycleOwner.lifecycle.addObserver(ToolbarLifecycleObserver(activity).apply {
            setShowHomeButton(true)
            setNavigationTitle(connectedDeviceInfo.name)
            setShowBackButton(true)
        })
    }
}
