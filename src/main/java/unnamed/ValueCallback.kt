/*
 * Pairs a handler for a nullable value with a CoroutineDispatcher that the implementer supplies.
 */
package unnamed

import kotlinx.coroutines.CoroutineDispatcher

interface ValueCallback<T> {

    val dispatcher: CoroutineDispatcher

    fun onValue(value: T?): Unit
}
