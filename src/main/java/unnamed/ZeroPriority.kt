/*
 * Supplies a fixed priority of zero, and reset has no effect.
 */
package unnamed

object ZeroPriority : Prioritized {

    const val PRIORITY = 0

    override val priority: Int
        get() = PRIORITY
    override fun reset() {
    }
}
