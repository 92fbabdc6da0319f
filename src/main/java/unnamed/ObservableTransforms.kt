package unnamed

import io.reactivex.Observable

/**
 * Switches to [transform] of each item that matches [predicate] and to nothing for the others, so
 * a later item cancels what an earlier one started.
 */
fun <T, R> Observable<T>.transformIf(
    predicate: (T) -> Boolean,
    transform: (T) -> Observable<R>
): Observable<R> = switchMap { if (predicate(it)) transform(it) else Observable.empty() }
