/*
 * Schedulers expose the thread their work runs on; BlockingThreadScheduler only stores the thread
 * it is given.
 */
package unnamed

/**
 * Scheduler whose work runs on one thread.
 */
abstract class ThreadScheduler {
    abstract val thread: Thread
}

/**
 * Scheduler bound to [thread], which blocks while it waits for work.
 */
class BlockingThreadScheduler(override val thread: Thread) : ThreadScheduler()
