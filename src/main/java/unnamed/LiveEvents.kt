/*
 * Provides LiveData helpers for the view: SingleLiveEvent hands each call on once through a
 * pending flag, and LiveValue posts values from any thread. The type aliases are other names for
 * these two.
 */
package unnamed

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * An event without a value: each call reaches the observers once, and may come from any thread.
 */
open class SingleLiveEvent : MutableLiveData<Unit>() {
    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in Unit>) {
        // The first wrapper to clear the flag delivers, so with several observers only one
        // receives each event, and a new observer gets no replay of an event already consumed.
        super.observe(owner, Observer { if (pending.compareAndSet(true, false)) observer.onChanged(it) })
    }

    fun observeEvent(owner: LifecycleOwner, block: (Unit) -> Unit) = observe(owner, Observer(block))

    fun call() {
        pending.set(true)
        // postValue delivers on the main thread, and calls made before that delivery runs merge
        // into one.
        postValue(Unit)
    }

    fun fire() = call()
}

typealias SingleEvent = SingleLiveEvent
typealias LiveEvent = SingleLiveEvent

/**
 * A value for the view, set from any thread.
 */
open class LiveValue<T> : MutableLiveData<T>() {
    /**
     * Several posts made before the main thread runs leave only the last value.
     */
    fun update(value: T) = postValue(value)

    fun post(value: T) = postValue(value)
}

typealias WifiStatusLiveData<T> = LiveValue<T>
typealias RepositoryLiveData<T> = LiveValue<T>
