package unnamed

object GlobalHolder {
    /**
     * Null until assigned, so every reader must handle the unset case.
     */
    var instance: h91? = null
}
