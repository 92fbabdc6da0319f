/*
 * Gives implementers one method, destroy, with no arguments and no result.
 */
package unnamed

interface Destroyable {
    fun destroy()
}
