/*
 * Names the category of a tracked error; each constant turns into a single-entry property map.
 */
package unnamed

/**
 * The kind of a tracked error, sent with it to App Center.
 */
enum class ErrorCategory {
    COMMUNICATION,
    SOCKET_CONNECTION,
    SOCKET_READ,
    SOCKET_WRITE,
    QR_ANALYZER,
    APP_UNCAUGHT_EXCEPTION;

    /**
     * SOCKET_READ gives {"category": "SOCKET_READ"}, so renaming a constant changes the reported
     * value.
     */
    fun toProperties(): Map<String, String> = mapOf("category" to name)
}
