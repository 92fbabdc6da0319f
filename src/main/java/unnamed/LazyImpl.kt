/*
 * Adapts kotlin.lazy to the ReadOnlyProperty interface that the lazy() helper returns.
 */
package unnamed

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Read-only delegate that runs its initializer once, on the first read, and keeps the value.
 */
internal class LazyImpl<T>(initializer: () -> T) : ReadOnlyProperty<Any?, T> {

    /**
     * Uses the default synchronized mode, so the initializer runs at most once across threads; if
     * it throws, the next read runs it again.
     */
    private val holder = kotlin.lazy(initializer)

    override fun getValue(thisRef: Any?, property: KProperty<*>): T = holder.value
}
