/*
 * Keeps a fixed-capacity FIFO segment whose adds and removes work until it freezes. After that,
 * callers move to the successor returned by next, which starts with a copy of the remaining
 * elements. Every method locks the segment, so freezing, copying and the closed flag change
 * together.
 */
package unnamed

/**
 * One segment of [LockFreeQueue]: a bounded queue that is frozen once full (or on [next]) and
 * then replaced by a larger copy holding the remaining elements. Its state changes under the
 * segment's own lock, so the queue's CAS loops only race on which segment is current.
 */
internal class LockFreeTaskQueueCore<E : Any>(
    private val capacity: Int,
    private val singleConsumer: Boolean
) {
    /**
     * The size given here is only initial room; the limit comes from the check in addLast, not
     * from the deque.
     */
    private val elements = ArrayDeque<E>(capacity)
    private var frozen = false
    private var closed = false
    private var nextCore: LockFreeTaskQueueCore<E>? = null

    val size: Int
        @Synchronized get() = elements.size

    /**
     * Returns false when the segment is frozen, so that the caller closes its successor instead.
     */
    @Synchronized
    fun close(): Boolean {
        // Closing twice succeeds.
        if (closed) return true
        // A frozen segment no longer changes, so the close must go to the successor, which copied
        // the closed flag when it was created.
        if (frozen) return false
        closed = true
        return true
    }

    /**
     * Returns [ADD_SUCCESS], [ADD_FROZEN] (move to [next] and retry) or [ADD_CLOSED].
     */
    @Synchronized
    fun addLast(element: E): Int {
        if (closed) return ADD_CLOSED
        if (frozen) return ADD_FROZEN
        // The add that finds the segment full freezes it: with capacity 2, the third add returns
        // ADD_FROZEN, and so does every later add.
        if (elements.size >= capacity) {
            frozen = true
            return ADD_FROZEN
        }
        elements.addLast(element)
        return ADD_SUCCESS
    }

    /**
     * Returns the first element, null when empty, or [REMOVE_FROZEN] once the segment is frozen.
     */
    @Synchronized
    fun removeFirstOrNull(): Any? {
        // The successor already holds copies of these elements, so removing them here as well
        // would hand them out twice.
        if (frozen) return REMOVE_FROZEN
        return elements.removeFirstOrNull()
    }

    /**
     * Freezes this segment and returns its successor, created once with double the capacity
     * (up to [MAX_CAPACITY]) and carrying the remaining elements and the closed state.
     */
    @Synchronized
    fun next(): LockFreeTaskQueueCore<E> {
        frozen = true
        // Later calls return the same successor, so every racer moves to one segment. Capacity
        // doubles, e.g. 8 to 16, and from 2^29 up it is capped at MAX_CAPACITY, which also keeps
        // the doubling from overflowing.
        return nextCore ?: LockFreeTaskQueueCore<E>(
            if (capacity < MAX_CAPACITY / 2) capacity * 2 else MAX_CAPACITY,
            singleConsumer
        ).also { successor ->
            successor.elements.addAll(elements)
            // Carries over a close made before the freeze, so adds on the successor return
            // ADD_CLOSED.
            successor.closed = closed
            nextCore = successor
        }
    }

    companion object {
        const val ADD_SUCCESS = 0
        const val ADD_FROZEN = 1
        const val ADD_CLOSED = 2
        const val MAX_CAPACITY = 1 shl 30

        @JvmField
        val REMOVE_FROZEN = object {
            override fun toString() = "REMOVE_FROZEN"
        }
    }
}
