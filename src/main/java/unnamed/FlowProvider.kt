/*
 * Exposes a stream of strings as an RxJava Observable.
 */
package unnamed

import io.reactivex.Observable

interface FlowProvider {
    fun flow(): Observable<String>
}
