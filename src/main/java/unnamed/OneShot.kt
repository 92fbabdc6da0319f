package unnamed

/**
 * Holds a value that can be taken only once; later takes return null.
 */
open class OneShot<T>(private val value: T) {
    private var taken = false
    fun takeOnce(): T? = if (taken) null else { taken = true; value }
    /**
     * Returns the value whether or not it was taken.
     */
    fun peek(): T = value
}
