/*
 * Gathers the kotlinx coroutine dispatchers under one object; main is read through a getter on
 * each access, and the others once at initialization.
 */
package unnamed

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.MainCoroutineDispatcher

object Dispatchers {
    val io: CoroutineDispatcher = kotlinx.coroutines.Dispatchers.IO
    val default: CoroutineDispatcher = kotlinx.coroutines.Dispatchers.Default
    val unconfined: CoroutineDispatcher = kotlinx.coroutines.Dispatchers.Unconfined
    val main: MainCoroutineDispatcher get() = kotlinx.coroutines.Dispatchers.Main
}
