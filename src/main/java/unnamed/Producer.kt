package unnamed

/**
 * Function with no parameters, that returns [R].
 */
interface Producer<out R> : b00<R> {

    /**
     * Takes no arguments and returns a value of type R.
     */
    fun invoke(): R
}
