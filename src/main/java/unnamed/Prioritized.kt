/*
 * Implementers expose a read-only Int priority and a reset hook; nothing here compares priorities.
 */
package unnamed

/**
 * Has a priority, and state that [reset] clears.
 */
interface Prioritized {
    val priority: Int

    fun reset()
}
