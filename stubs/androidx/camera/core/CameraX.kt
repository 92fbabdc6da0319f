// Stand-in for CameraX (the camera is a device): binds use cases to a lifecycle and runs them while it is started.
package androidx.camera.core

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

object CameraX {

    private val bindings = mutableMapOf<UseCase, Pair<LifecycleOwner, LifecycleEventObserver>>()

    internal fun bind(owner: LifecycleOwner, useCases: Array<out UseCase>) {
        useCases.forEach { useCase ->
            unbind(useCase)
            val observer = LifecycleEventObserver { _, event ->
                when (event) {
                    Lifecycle.Event.ON_START -> useCase.start()
                    Lifecycle.Event.ON_STOP -> useCase.stop()
                    Lifecycle.Event.ON_DESTROY -> unbind(useCase)
                    else -> Unit
                }
            }
            bindings[useCase] = owner to observer
            owner.lifecycle.addObserver(observer)
        }
    }

    private fun unbind(useCase: UseCase) {
        bindings.remove(useCase)?.let { (owner, observer) -> owner.lifecycle.removeObserver(observer) }
        useCase.stop()
    }

    @JvmStatic
    fun unbindAll() = bindings.keys.toList().forEach(::unbind)
}

/**
 * What the camera does while bound: started and stopped with the lifecycle it is bound to.
 */
abstract class UseCase internal constructor() {
    internal abstract fun start()

    internal abstract fun stop()
}

/**
 * The stand-in has one camera, at the back.
 */
class CameraSelector private constructor() {
    companion object {
        @JvmField
        val DEFAULT_BACK_CAMERA = CameraSelector()
    }
}

/**
 * The stand-in camera needs no settings; the application hands one over all the same.
 */
class CameraXConfig internal constructor() {
    interface Provider {
        fun getCameraXConfig(): CameraXConfig
    }
}
