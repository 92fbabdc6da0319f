/*
 * awaitResponse only forwards to the handler, so it returns or throws exactly what handle returns
 * or throws.
 */
package unnamed

/**
 * A request handed to a [Handler].
 */
class Request

/**
 * Answers a [Request], suspending until the response is there.
 */
fun interface Handler {
    suspend fun handle(request: Request): Any?
}

/**
 * Suspends until [handler] has answered [request] and returns its response.
 */
internal suspend fun awaitResponse(request: Request, handler: Handler): Any? = handler.handle(request)
