/*
 * An Exception that carries only a message and has no cause.
 */
package unnamed

class ValidationException(message: String) : Exception(message)
