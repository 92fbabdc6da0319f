// Stand-in for CameraX's ProcessCameraProvider (the camera is a device): the process's one camera.
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraX
import androidx.camera.core.UseCase
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Future

class ProcessCameraProvider private constructor() {

    /**
     * The use cases run while [lifecycleOwner] is started and are unbound when it is destroyed.
     */
    @Suppress("UNUSED_PARAMETER")
    fun bindToLifecycle(lifecycleOwner: LifecycleOwner, cameraSelector: CameraSelector, vararg useCases: UseCase) =
        CameraX.bind(lifecycleOwner, useCases)

    companion object {
        private val instance = ProcessCameraProvider()

        // Returns an already completed Future, where CameraX returns a ListenableFuture.
        @Suppress("UNUSED_PARAMETER")
        @JvmStatic
        fun getInstance(context: Context): Future<ProcessCameraProvider> = CompletableFuture.completedFuture(instance)
    }
}
