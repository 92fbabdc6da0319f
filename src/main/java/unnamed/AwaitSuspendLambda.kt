package unnamed

/**
 * Returns whatever awaitResponse yields for request, untyped.
 */
internal suspend fun CoroutineScopeLike.awaitSuspend(
    request: Request,
    handler: Handler
): Any? = awaitResponse(request, handler)
