package unnamed

object GlobalHolder {
    /**
     * Null until assigned, so every reader must handle the unset case.
     */
    var instance: h91? = null
}

/**
 * The held instance's type, under its shrunk name: the code reads none of its members, so nothing
 * tells which library type it is.
 */
class h91
