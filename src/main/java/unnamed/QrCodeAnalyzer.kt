package unnamed

import android.annotation.SuppressLint
import com.microsoft.appcenter.crashes.Crashes
import java.util.concurrent.TimeUnit

class QrCodeAnalyzer : d50.a, FlowProvider {

    private val qrTextSubject = us0.G<String>()

    private val qrTextStream = qrTextSubject
        .v(yy0.a())
        .D(3, TimeUnit.SECONDS)

    override fun flow(): jl0<String> {
        return qrTextStream
    }

    @SuppressLint("UnsafeExperimentalUsageError")
    override fun b(image: r60) {
        try {
            val options = cw.a()
                .b(256)
                .a()

            val scanner = zv.a().c(options)

            // A null image makes !! throw. The catch below reports that as a setup failure.
            val mediaImage = image.v()
            scanner
                .e(iw.a(mediaImage!!, image.n().a().degreesToRotation()))
                .d { barcodes ->
                    (barcodes.firstOrNull() as? aw?)
                        ?.b()
                        ?.let(qrTextSubject::b)
                }
                .b { exception ->
                    Logger.exception(exception, "Can't detect QrCode")
                    Crashes.trackError(exception, ErrorCategory.QR_ANALYZER.toDetailedString(), null)
                }
            // Closed right after the scan is submitted, not inside its callbacks.
            image.close()
        } catch (exception: Exception) {
            // Only the message is kept. The original exception is wrapped in a new
            // IllegalStateException.
            Crashes.trackError(
                IllegalStateException("Cant setup qr parser with message ${exception.message}"),
                ErrorCategory.QR_ANALYZER.toDetailedString(),
                null
            )
        }
    }

    /**
     * Maps degrees to quarter turns, e.g. 270 gives 3. Any other angle throws, and the catch in b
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
