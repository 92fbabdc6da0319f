/*
 * Adds a suppressed exception to its cause when the runtime offers that.
 */
package unnamed

/**
 * Base strategy: adds a suppressed exception through Throwable.addSuppressed where the runtime
 * has it, found by reflection.
 */
open class PlatformImplementations {

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // Looked up on every call; when no public addSuppressed exists the call does nothing, and
        // errors from invoke propagate.
        Throwable::class.java.methods
            .firstOrNull { it.name == "addSuppressed" }
            ?.invoke(cause, exception)
    }
}
