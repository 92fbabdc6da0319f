/*
 * Reads QR codes from CameraX frames with ML Kit and pushes the text of the first code found in
 * each frame into a subject. flow exposes that text on the computation scheduler and passes at
 * most one value per three-second window. Errors while setting up a scan go to crash reporting and
 * are not thrown, and each frame is closed once ML Kit reports success or failure.
 */
package unnamed

import android.annotation.SuppressLint
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.barcode.Barcode
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage
import com.microsoft.appcenter.crashes.Crashes
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class QrCodeAnalyzer : ImageAnalysis.Analyzer, FlowProvider {

    /**
     * A PublishSubject keeps no history, so a subscriber gets only codes found after it
     * subscribes.
     */
    private val qrTextSubject = PublishSubject.create<String>()

    /**
     * throttleFirst passes the first value and drops the rest for three seconds, so codes at 0 s,
     * 1 s and 3.5 s yield the ones at 0 s and 3.5 s.
     */
    private val qrTextStream = qrTextSubject
        .observeOn(Schedulers.computation())
        .throttleFirst(3, TimeUnit.SECONDS)

    override fun flow(): Observable<String> {
        return qrTextStream
    }

    @SuppressLint("UnsafeExperimentalUsageError")
    override fun analyze(image: ImageProxy) {
        try {
            // A new options object and scanner are built for every frame.
            val options = BarcodeScannerOptions.Builder()
                .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
                .build()

            val scanner = BarcodeScanning.getClient(options)

            val mediaImage = image.image
            // The !! throws on a frame without an image, and the catch below reports that.
            scanner
                .process(InputImage.fromMediaImage(mediaImage!!, image.imageInfo.rotationDegrees.degreesToRotation()))
                .addOnSuccessListener { barcodes ->
                    barcodes.firstOrNull()
                        ?.rawValue
                        ?.let(qrTextSubject::onNext)
                    // Closed once the scan is done with the frame, in either callback.
                    image.close()
                }
                .addOnFailureListener { exception ->
                    Logger.exception(exception, "Can't detect QrCode")
                    Crashes.trackError(exception, ErrorCategory.QR_ANALYZER.toProperties(), null)
                    image.close()
                }
        } catch (exception: Exception) {
            // Reports a new IllegalStateException that carries only the original message, under
            // the QR analyzer category.
            Crashes.trackError(
                IllegalStateException("Cant setup qr parser with message ${exception.message}"),
                ErrorCategory.QR_ANALYZER.toProperties(),
                null
            )
        }
    }

    /**
     * Maps degrees to quarter turns, e.g. 270 gives 3. Any other angle throws, and the catch in analyze
     * reports it.
     */
    private fun Int.degreesToRotation(): Int = when (this) {
        0 -> 0
        90 -> 1
        180 -> 2
        270 -> 3
        else -> error("Not supported degree")
    }
}
