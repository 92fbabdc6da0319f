package unnamed

/**
 * Function with a known arity
 */
interface ArityFunction<out R> : Function<R> {

    /**
     * The number of parameters the function takes, e.g. 0 for none.
     */
    fun getArity(): Int
}
