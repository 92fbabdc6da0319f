package com.valtenia.android.streamdeck.ui.base

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import unnamed.CoroutineDispatcherLike
import unnamed.CoroutineScopeLike
import unnamed.Destroyable
import unnamed.DisposableBag
import unnamed.DisposableResource
import unnamed.Dispatchers
import unnamed.LifecycleAware
import unnamed.ScopedViewModel
import unnamed.launch
import unnamed.viewModelScope

/**
 * Base ViewModel that provides hooks for lifecycle events and helpers for disposables and coroutines
 */

@Suppress("UNUSED_PARAMETER")
abstract class BaseViewModel : ScopedViewModel(), LifecycleAware {

    val disposables: DisposableBag = DisposableBag()
    private val jobs: MutableList<Destroyable> = mutableListOf()

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    open fun viewOnCreate() {}

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    open fun viewOnStart() {}

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    open fun viewOnResume() {}

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    open fun viewOnPause() {}

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    open fun viewOnStop() {}

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    open fun viewOnDestroy() {}

    /**
     * Jobs are destroyed and disposables released before super.onCleared runs, so each subclass
     * resource is freed once when the view model is cleared.
     */
    public override fun onCleared() {
        jobs.forEach {
            it.destroy()
        }
        disposables.dispose()
        super.onCleared()
    }

    fun addDisposable(disposable: DisposableResource) {
        disposables.add(disposable)
    }

    fun launch(
        onError: ((Throwable) -> Unit)? = null,
        dispatcher: CoroutineDispatcherLike = Dispatchers.default,
        block: suspend CoroutineScopeLike.() -> Unit
    ) {
        viewModelScope.launch(dispatcher) {
            try {
                block.invoke(this)
            } catch (t: Throwable) {
                // A supplied onError consumes any throwable, cancellation included; with no
                // handler the throwable is rethrown to the scope.
                t.apply { onError?.invoke(this) ?: throw this }
            }
        }
    }
}
