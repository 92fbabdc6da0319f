/*
 * Delegates to awaitResponse with the given request and handler, returning its result.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.awaitSuspend(
    request: Request,
    handler: Handler
): Any? = awaitResponse(request, handler)
