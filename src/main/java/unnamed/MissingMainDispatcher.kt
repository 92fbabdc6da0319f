/*
 * Implements a Main dispatcher that cannot run work: dispatch, the dispatch-need check and delayed
 * resume each throw IllegalStateException. When a cause is given, the error reports failed
 * initialization and appends the optional message. Without a cause, it reports that the Main
 * dispatcher module is missing.
 */
package unnamed

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Delay
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlin.coroutines.CoroutineContext

internal class MissingMainDispatcher(
    private val cause: Throwable?,
    private val message: String? = null
) : MainCoroutineDispatcher(), Delay {

    /**
     * Returns itself, so the immediate variant fails the same way.
     */
    override val immediate: MainCoroutineDispatcher
        get() = this

    override fun dispatch(context: CoroutineContext, block: Runnable): Nothing = throwMissing()

    override fun isDispatchNeeded(context: CoroutineContext): Boolean = throwMissing()

    override fun scheduleResumeAfterDelay(timeMillis: Long, continuation: CancellableContinuation<Unit>): Nothing = throwMissing()

    private fun throwMissing(): Nothing {
        if (cause == null) {
            throwMissingMainDispatcher()
        } else {
            throw IllegalStateException(
                "Module with the Main dispatcher had failed to initialize" + (message?.let { ". $message" } ?: ""), cause
            )
        }
    }

    /**
     * Includes the cause only when present, for example Dispatchers.Main[missing] without one.
     */
    override fun toString() = "Dispatchers.Main[missing${if (cause != null) ", cause=$cause" else ""}]"
}

internal fun throwMissingMainDispatcher(): Nothing =
    throw IllegalStateException(
        "Module with the Main dispatcher is missing. " +
            "Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' " +
            "and ensure it has the same version as 'kotlinx-coroutines-core'"
    )
