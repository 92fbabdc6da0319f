/*
 * Registers the grid screen's AutoRotation, limited to that screen's scope, and the QR analysis
 * objects as app-wide singletons.
 */
package unnamed

import androidx.camera.core.ImageAnalysis
import com.valtenia.android.streamdeck.ui.grid.GridFragment
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import java.util.concurrent.Executors

/**
 * The grid's and the QR screen's bindings. One QR analyzer serves both names: the image analysis
 * under "QrImageAnalysis" feeds it the camera's frames, and the view model reads its codes under
 * "QrAnalyzerRepo".
 */
fun Module.gridDefinitions() {
    // Each GridFragment scope gets a new AutoRotationImpl, which is discarded along with that
    // scope.
    scope(named<GridFragment>()) {
        scoped<AutoRotation> { AutoRotationImpl(get()) }
    }
    single { QrCodeAnalyzer() }
    single<FlowProvider>(named("QrAnalyzerRepo")) { get<QrCodeAnalyzer>() }
    single<ImageAnalysis>(named("QrImageAnalysis")) {
        ImageAnalysis.Builder().build().apply {
            // A single thread handles the frames in order, off the main thread, and the executor
            // is created only once because the ImageAnalysis is a single.
            setAnalyzer(Executors.newSingleThreadExecutor(), get<QrCodeAnalyzer>())
        }
    }
}
