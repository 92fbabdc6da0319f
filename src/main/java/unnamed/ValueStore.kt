/*
 * Keeps string-keyed values in a ConcurrentHashMap, which rejects null keys and values.
 */
package unnamed

import java.util.concurrent.ConcurrentHashMap

class ValueStore {
    val values: MutableMap<String, Any> = ConcurrentHashMap()
}
