/*
 * Each iterator() call starts a fresh iterator of the source, and each next() applies transformer
 * to one source value, so no result is cached and re-iterating runs transformer again.
 */
package unnamed

/**
 * Sequence that hands each value of [sequence] through [transformer] as it is iterated.
 */
internal class TransformingSequence<T, R>(
    private val sequence: Sequence<T>,
    private val transformer: (T) -> R
) : Sequence<R> {

    override fun iterator(): Iterator<R> = object : Iterator<R> {
        val iterator = sequence.iterator()

        override fun next(): R = transformer(iterator.next())

        override fun hasNext(): Boolean = iterator.hasNext()
    }
}
