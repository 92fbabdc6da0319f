package unnamed

/**
 * Function with no parameters, that returns [R].
 */
fun interface Producer<out R> : Function<R> {

    /**
     * Takes no arguments and returns a value of type R.
     */
    fun invoke(): R
}
