package unnamed

import androidx.camera.core.ImageAnalysis
import androidx.camera.lifecycle.ProcessCameraProvider
import java.util.concurrent.Future

/**
 * The camera of this process, which binds use cases to a screen's lifecycle.
 */
typealias CameraProvider = ProcessCameraProvider

/**
 * The pending camera provider: get() waits for it.
 */
typealias ProviderFuture<T> = Future<T>

/**
 * The image analysis use case that feeds the camera's frames to the QR analyzer.
 */
typealias ImageAnalysisUseCase = ImageAnalysis
