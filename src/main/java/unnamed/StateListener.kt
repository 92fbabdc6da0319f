/*
 * Callbacks for start and stop events and for locking the screen orientation.
 */
package unnamed

interface StateListener {
    fun onStarted()
    fun onStopped()
    fun lockLandscape()
    fun lockPortrait()
    fun setOrientationFlag(flag: Boolean)
}
