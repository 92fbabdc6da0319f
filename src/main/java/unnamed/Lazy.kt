package unnamed

import kotlin.properties.ReadOnlyProperty

/**
 * Creates a delegate whose value is produced by [initializer].
 */
internal fun <T> lazy(initializer: () -> T): ReadOnlyProperty<Any?, T> = LazyImpl(initializer)
