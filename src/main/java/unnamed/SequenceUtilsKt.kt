package unnamed

/**
 * Each iterator() call goes back to the sequence, so iterating twice traverses it twice.
 */
fun <T> e01<T>.asIterable(): Iterable<T> {
    return object : Iterable<T>, ea0 {
        override fun iterator(): Iterator<T> = this@asIterable.iterator()
    }
}

fun <T, R> e01<T>.map(transform: (T) -> R): e01<R> {
  return qa1(this, transform)
}

/**
 * Appends items in order and returns the same destination instance.
 */
fun <T, C : MutableCollection<in T>> e01<T>.toCollection(destination: C): C {
  for (item in this) {
    destination.add(item)
  }
  return destination
}

fun <T> e01<T>.toList(): List<T> {
  return vh.k(toMutableList())
}

fun <T> e01<T>.toMutableList(): MutableList<T> {
  return toCollection(ArrayList<T>())
}
