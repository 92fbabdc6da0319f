package unnamed

/**
 * Carries only a message string, with no cause attached.
 */
class ValidationException(s: String) : Exception(s)
