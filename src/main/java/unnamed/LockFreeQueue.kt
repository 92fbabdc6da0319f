package unnamed

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

/**
 * Wrapper class for [LockFreeTaskQueueCore] that implements [addLast],
 * [removeFirstOrNull] and [size] operations.
 */
internal open class LockFreeQueue<E : Any>(single: Boolean) {

    /**
     * Replaced only by CAS through curUpdater, which requires the field to be volatile.
     */
    @Volatile
    private var _cur: Any = LockFreeTaskQueueCore<E>(8, single)

    @Suppress("UNCHECKED_CAST")
    val size: Int get() = (_cur as LockFreeTaskQueueCore<E>).size

    fun close() {
        // A failed CAS means another thread already advanced _cur, so the loop rereads it.
        while (true) {
            val cur = _cur as LockFreeTaskQueueCore<E>
            if (cur.close()) return
            curUpdater.compareAndSet(this, cur, cur.next())
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun addLast(element: E): Boolean {
        while (true) { // lock-free loop on cur
            val cur = _cur as LockFreeTaskQueueCore<E>
            when (cur.addLast(element)) {
                LockFreeTaskQueueCore.ADD_SUCCESS -> return true // added
                LockFreeTaskQueueCore.ADD_CLOSED -> return false // closed
                LockFreeTaskQueueCore.ADD_FROZEN -> {
                    // frozen: help move to the next queue
                    curUpdater.compareAndSet(this, cur, cur.next())
                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun removeFirstOrNull(): E? {
        while (true) { // lock-free loop on cur
            val cur = _cur as LockFreeTaskQueueCore<E>
            val result = cur.removeFirstOrNull()
            // Compared by identity against the REMOVE_FROZEN marker. Any other value, including null, is
            // returned.
            if (result !== LockFreeTaskQueueCore.REMOVE_FROZEN) return result as E?
            // reached an empty queue, move to the next one
            curUpdater.compareAndSet(this, cur, cur.next())
        }
    }

    companion object {
        /**
         * The field name must match _cur exactly, or building the updater fails at class
         * initialisation.
         */
        @Suppress("UNCHECKED_CAST")
        private val curUpdater = AtomicReferenceFieldUpdater.newUpdater(
            LockFreeQueue::class.java,
            Any::class.java,
            "_cur"
        )
    }
}
