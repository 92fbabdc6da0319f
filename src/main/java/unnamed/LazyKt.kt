package unnamed

/**
 * Creates a delegate whose value is produced by [initializer].
 */
internal fun <T> lazy(initializer: () -> T): xt0<Any?, T> = LazyImpl(initializer)
