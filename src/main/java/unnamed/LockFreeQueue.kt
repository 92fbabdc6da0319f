package unnamed

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

/**
 * Wrapper class for [jd0] that implements [addLast],
 * [removeFirstOrNull] and [size] operations.
 */
internal open class LockFreeQueue<E : Any>(single: Boolean) {

    /**
     * Replaced only by CAS through curUpdater, which requires the field to be volatile.
     */
    @Volatile
    private var _cur: Any = jd0<E>(8, single)

    @Suppress("UNCHECKED_CAST")
    val size: Int get() = (_cur as jd0<E>).f()

    fun close() {
        // A failed CAS means another thread already advanced _cur, so the loop rereads it.
        while (true) {
            val cur = _cur as jd0<E>
            if (cur.d()) return
            curUpdater.compareAndSet(this, cur, cur.i())
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun addLast(element: E): Boolean {
        while (true) { // lock-free loop on cur
            val cur = _cur as jd0<E>
            when (cur.a(element)) {
                0 -> return true // added
                2 -> return false // closed
                1 -> {
                    // frozen: help move to the next queue
                    curUpdater.compareAndSet(this, cur, cur.i())
                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun removeFirstOrNull(): E? {
        while (true) { // lock-free loop on cur
            val cur = _cur as jd0<E>
            val result = cur.j()
            // Compared by identity against the jd0.g marker. Any other value, including null, is
            // returned.
            if (result !== jd0.g) return result as E?
            // reached an empty queue, move to the next one
            curUpdater.compareAndSet(this, cur, cur.i())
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
