// Stand-in for CameraX's image analysis (the camera is a device): hands the stand-in camera's frames to an analyzer.
package androidx.camera.core

import android.graphics.ImageFormat
import android.media.Image
import java.nio.ByteBuffer
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class ImageAnalysis private constructor() : UseCase() {

    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    /**
     * The builder takes no settings, unlike CameraX's, which also sets target resolution and
     * backpressure strategy.
     */
    class Builder {
        fun build() = ImageAnalysis()
    }

    private var executor: Executor? = null
    private var analyzer: Analyzer? = null
    private var frames: ScheduledExecutorService? = null
    private val frameOpen = AtomicBoolean(false)

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        this.executor = executor
        this.analyzer = analyzer
    }

    @Synchronized
    override fun start() {
        if (frames != null) return
        // The picture is read once, and that same frame is sent every 100 ms, where a real camera
        // sends new frames.
        val frame = CameraPicture.frame() ?: return
        frames = Executors.newSingleThreadScheduledExecutor().apply {
            scheduleWithFixedDelay({ deliver(frame) }, 0, FRAME_INTERVAL_MS, TimeUnit.MILLISECONDS)
        }
    }

    @Synchronized
    override fun stop() {
        frames?.shutdownNow()
        frames = null
    }

    // As CameraX keeps only the latest frame: none is handed on until the analyzer closed the last.
    private fun deliver(frame: CameraPicture.Frame) {
        val executor = executor ?: return
        val analyzer = analyzer ?: return
        if (!frameOpen.compareAndSet(false, true)) return
        val image = FrameProxy(FrameImage(frame)) { frameOpen.set(false) }
        executor.execute { analyzer.analyze(image) }
    }

    private companion object {
        const val FRAME_INTERVAL_MS = 100L
    }
}

interface ImageInfo {
    val rotationDegrees: Int
}

interface ImageProxy : AutoCloseable {
    val image: Image?
    val imageInfo: ImageInfo

    override fun close()
}

private class FrameProxy(override val image: Image, private val onClose: () -> Unit) : ImageProxy {
    // The stand-in camera is mounted upright.
    override val imageInfo = object : ImageInfo {
        override val rotationDegrees = 0
    }

    override fun close() {
        image.close()
        onClose()
    }
}

/**
 * A frame as a one-plane luminance image.
 */
private class FrameImage(private val frame: CameraPicture.Frame) : Image() {
    private val timestamp = System.nanoTime()
    private val plane: Plane = object : Plane() {
        override fun getRowStride() = frame.width
        override fun getPixelStride() = 1
        override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(frame.luminance).asReadOnlyBuffer()
    }

    /**
     * A single Y8 plane, whereas CameraX analysis by default gives YUV_420_888 with three planes.
     */
    override fun getFormat() = ImageFormat.Y8
    override fun getWidth() = frame.width
    override fun getHeight() = frame.height
    override fun getTimestamp() = timestamp
    override fun getTransform() = 0
    override fun getScalingMode() = 0
    override fun getPlanes(): Array<Plane> = arrayOf(plane)
    override fun close() = Unit
}
