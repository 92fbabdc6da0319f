package unnamed

interface StateListener {
    fun onStarted()
    fun onStopped()
}
