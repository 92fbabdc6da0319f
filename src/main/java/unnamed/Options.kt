/*
 * Holds two mutable flags, both false unless set at construction.
 */
package unnamed

data class Options(
    var isCreatedAtStart: Boolean = false,
    var override: Boolean = false
)
