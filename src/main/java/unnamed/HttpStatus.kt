/*
 * Classifies a response status by its hundreds digit, e.g. 404 / 100 is 4.
 */
package unnamed

val HttpResponse.isClientError: Boolean
    get() = statusCode / 100 == 4

val HttpResponse.isServerError: Boolean
    get() = statusCode / 100 == 5

val HttpResponse.isStatusRedirection: Boolean
    get() = statusCode / 100 == 3
