/*
 * Camera screen: each time it resumes, it checks the camera permission. If the permission is
 * denied, it shows a non-cancelable dialog that leads to the app settings. Otherwise it binds the
 * camera provider, with a QR image analysis use case, and the camera view to the view lifecycle.
 * ConnectViewModel's success event pops this screen, and its error event shows a help dialog. The
 * view model and the analyzer come from a Koin lifecycle scope, which is closed in onDestroyView.
 * onPause unbinds all camera use cases and dismisses any dialog that was already built.
 */
package com.valtenia.android.streamdeck.ui.connect

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraX
import androidx.camera.core.ImageAnalysis
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import com.valtenia.android.streamdeck.R
import com.valtenia.android.streamdeck.ui.app.AppViewModel
import com.valtenia.android.streamdeck.ui.base.BaseFragment
import com.valtenia.android.streamdeck.utils.lifecycle.ToolbarLifecycleObserver
import com.microsoft.appcenter.crashes.Crashes
import kotlinx.android.synthetic.main.fragment_connect.camera
import java.util.concurrent.Future
import unnamed.ConnectDirections
import unnamed.DeviceInfo
import unnamed.ErrorCategory
import unnamed.Logger
import unnamed.ScreenMode
import org.koin.androidx.scope.lifecycleScope
import org.koin.androidx.viewmodel.scope.getViewModel
import org.koin.core.qualifier.named
import unnamed.findNavController
import unnamed.getSharedViewModel
import unnamed.openAppSettings
import unnamed.openLink

class ConnectFragment : BaseFragment(R.layout.fragment_connect) {

    // the scope is resolved on construction, the instance on first access
    override val viewModel: ConnectViewModel by lifecycleScope.let { scope ->
        lazy { scope.getViewModel(this, ConnectViewModel::class, null, null) }
    }
    /**
     * Resolved from the activity's ViewModelStore, so fragments of the same activity share one
     * instance. The first access throws if the fragment is not attached to an activity.
     */
    private val appViewModel: AppViewModel by lazy {
        getSharedViewModel(AppViewModel::class, null, {
            activity ?: throw TypeCastException("null cannot be cast to non-null type android.arch.lifecycle.ViewModelStoreOwner")
        }, null)
    }
    /**
     * The "QrImageAnalysis" qualifier picks this ImageAnalysis definition from the scope. The
     * instance is created on its first use in startCamera.
     */
    private val qrAnalyzer: ImageAnalysis by lifecycleScope.let { scope ->
        val qualifier = named("QrImageAnalysis")
        lazy { scope.get(ImageAnalysis::class, qualifier, null) }
    }
    /**
     * requireActivity throws when the fragment is detached, so the first read has to happen while
     * it is attached; setupToolbar reads it.
     */
    private val isTablet by lazy { DeviceInfo.from(requireActivity()).isTablet() }
    /**
     * getInstance returns a future; the get() call in startCamera blocks the calling thread until
     * the provider is ready.
     */
    private val cameraProviderFuture: Future<ProcessCameraProvider> by lazy { ProcessCameraProvider.getInstance(requireContext()) }
    /**
     * Kept as a Lazy so onPause can test isInitialized before reading the delegate below.
     */
    private val helpDialog = lazy {
        AlertDialog.Builder(context)
            .setTitle(R.string.connect_help_dialog_title)
            .setMessage(R.string.connect_help_dialog_message)
            .setPositiveButton(R.string.common_got_it) { _, _ -> }
            .setNeutralButton(getString(R.string.common_contact_us)) { _, _ ->
                val link = getString(R.string.need_help_link)
                openLink(this, link)
            }
            .create()
    }
    private val helpDialogRef by helpDialog
    /**
     * setCancelable(false) leaves only two ways to close it: the button that opens the app
     * settings, or the dismiss in onPause.
     */
    private var permissionDialog = lazy {
        AlertDialog.Builder(context)
            .setTitle(getString(R.string.connect_permission_rationaly_dialog_title))
            .setMessage(getString(R.string.connect_permission_rationaly_dialog_message))
            .setPositiveButton(R.string.connect_permission_rationaly_dialog_ok_button) { dialog, which ->
                context?.let { openAppSettings(it) }
            }.setCancelable(false)
            .create()
    }
    private val permissionDialogRef by permissionDialog

    /**
     * Needed because CameraX.unbindAll is a restricted API.
     */
    @SuppressLint("RestrictedApi")
    override fun onPause() {
        super.onPause()
        // Releases every bound use case, so the next onResume binds them afresh.
        CameraX.unbindAll()
        if (helpDialog.isInitialized()) {
            helpDialogRef?.dismiss()
        }
        if (permissionDialog.isInitialized()) {
            permissionDialogRef?.dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
        // Without the permission the camera is never started, and the
        // non-cancelable dialog only leads to the app settings.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            // The dialog appears again on every resume while the permission is denied. onPause
            // dismisses it, so coming back from the settings re-runs this check.
            permissionDialogRef.show()
        } else {
            startCamera()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()
        // Observers are tied to viewLifecycleOwner, so they are removed together with the view.
        viewModel.successEvent.observeEvent(viewLifecycleOwner) { findNavController().popBackStack() }
        viewModel.errorEvent.observe(viewLifecycleOwner) { helpDialogRef?.show() }
    }

    private fun setupToolbar() {
        viewLifecycleOwner.lifecycle.addObserver(ToolbarLifecycleObserver(activity).apply {
            this.title = getString(R.string.connect_main_title)
            this.isVisible = true
            // Tablets show the menu button in place of the back button.
            this.isBackButtonVisible = !isTablet
            this.isMenuButtonVisible = isTablet
            this.backButtonIcon = requireContext().getDrawable(R.drawable.ic_arrow_back_black_24dp)
            this.backClickListener = { findNavController().navigate(ConnectDirections.actionBack()) }
        })
    }

    private fun startCamera() {
        try {
            // The analyzer is bound before the permission check. check() throws
            // IllegalStateException when the permission is not granted, and the catch below
            // handles it like any other failure.
            cameraProviderFuture.get().bindToLifecycle(viewLifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, qrAnalyzer)
            check(ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            camera.bindToLifecycle(viewLifecycleOwner)
        } catch (e: Exception) {
            // Every failure is logged, shown to the user as a toast, and reported to App Center
            // Crashes. The report wraps the original message in an IllegalArgumentException and
            // carries the QR_ANALYZER category properties.
            Logger.error(e)
            Toast.makeText(requireContext(), getString(R.string.connect_camera_error_toast), Toast.LENGTH_LONG).show()
            Crashes.trackError(
                IllegalArgumentException(
                    "Failed init camera with message: ${e.message}"
                ), ErrorCategory.QR_ANALYZER.toProperties(), null
            )
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Tells the activity-wide view model that a screen was opened, and that this screen is not
        // full screen.
        appViewModel.onScreenOpened()
        appViewModel.setScreenMode(ScreenMode.NOT_FULL_SCREEN)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Closes the Koin scope that the viewModel and qrAnalyzer delegates resolve from, which
        // ends their scoped instances together with the view.
        lifecycleScope.close()
    }
}
