/*
 * Sequence helpers: map wraps a sequence lazily in TransformingSequence, while toCollection,
 * toMutableList and toList walk it at once into collections. toList builds an ArrayList through
 * toMutableList and then copies it with the collection toList, so the sequence is walked once and
 * the returned list is a separate copy.
 */
package unnamed

import kotlin.jvm.internal.markers.KMappedMarker

/**
 * Each iterator() call goes back to the sequence, so iterating twice traverses it twice.
 */
fun <T> Sequence<T>.asIterable(): Iterable<T> {
    return object : Iterable<T>, KMappedMarker {
        override fun iterator(): Iterator<T> = this@asIterable.iterator()
    }
}

fun <T, R> Sequence<T>.map(transform: (T) -> R): Sequence<R> {
  // Nothing runs here; transform is called only as the result is iterated, and again on each
  // further iteration.
  return TransformingSequence(this, transform)
}

/**
 * Appends items in order and returns the same destination instance.
 */
fun <T, C : MutableCollection<in T>> Sequence<T>.toCollection(destination: C): C {
  for (item in this) {
    destination.add(item)
  }
  return destination
}

fun <T> Sequence<T>.toList(): List<T> {
  return toMutableList().toList()
}

fun <T> Sequence<T>.toMutableList(): MutableList<T> {
  return toCollection(ArrayList<T>())
}
