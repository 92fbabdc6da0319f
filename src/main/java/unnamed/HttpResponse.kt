package unnamed

/**
 * An HTTP response, by its status code.
 */
class HttpResponse(val statusCode: Int)
