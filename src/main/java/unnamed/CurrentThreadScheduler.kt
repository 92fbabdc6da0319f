/*
 * Returns a ThreadScheduler bound to whichever thread calls the factory.
 */
package unnamed

object CurrentThreadScheduler {
    @JvmStatic
    fun createCurrentThreadScheduler(): ThreadScheduler {
        // The caller's thread is captured at call time, not reused across calls.
        return BlockingThreadScheduler(
            Thread.currentThread()
        )
    }
}
