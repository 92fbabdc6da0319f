package unnamed

interface ValueCallback<T> {

    val dispatcher: ol

    /**
     * Values may arrive as null, so implementers must accept null.
     */
    fun onValue(value: T?): Unit
}
