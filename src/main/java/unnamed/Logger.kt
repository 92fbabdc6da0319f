/*
 * Routes the app's log calls to Timber under several names per level: log, d and debug at debug;
 * info at info; e, error and exception at error. Calls log nothing while no Timber tree is
 * planted.
 */
package unnamed

import timber.log.Timber

/**
 * The app's log calls, handed on to Timber.
 */
object Logger {

    fun log(message: String) = Timber.d(message)

    fun d(message: String) = Timber.d(message)

    fun d(throwable: Throwable, message: String) = Timber.d(throwable, message)

    fun debug(message: String) = Timber.d(message)

    fun info(message: String) = Timber.i(message)

    fun e(message: String) = Timber.e(message)

    fun error(message: String) = Timber.e(message)

    fun error(throwable: Throwable) = Timber.e(throwable)

    fun exception(throwable: Throwable, message: String) = Timber.e(throwable, message)
}
