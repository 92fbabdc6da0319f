/*
 * Abstract ViewModel that is also a LifecycleObserver, so a screen that registers it gets the open
 * viewOn* hooks called on each matching lifecycle event of that screen. It also owns RxJava
 * disposables and a list of Destroyable jobs, and releases both in onCleared. launch runs a
 * suspend block in viewModelScope, so the block is cancelled when the ViewModel is cleared, and it
 * can route failures to a callback.
 */
package com.valtenia.android.streamdeck.ui.base

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import unnamed.Destroyable
import unnamed.Dispatchers
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Base ViewModel that provides hooks for lifecycle events and helpers for disposables and coroutines
 */

@Suppress("UNUSED_PARAMETER")
abstract class BaseViewModel : ViewModel(), LifecycleObserver {

    /**
     * Public so subclasses and callers can add to it directly. Once onCleared disposes it,
     * RxJava's CompositeDisposable disposes anything added later straight away.
     */
    val disposables: CompositeDisposable = CompositeDisposable()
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
     * Teardown order: each job is destroyed, then all disposables, then the framework's own
     * clearing.
     */
    public override fun onCleared() {
        jobs.forEach {
            it.destroy()
        }
        disposables.dispose()
        super.onCleared()
    }

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    fun launch(
        onError: ((Throwable) -> Unit)? = null,
        dispatcher: CoroutineDispatcher = Dispatchers.default,
        block: suspend CoroutineScope.() -> Unit
    ) {
        // The block runs on the given dispatcher, which defaults to Dispatchers.default.
        viewModelScope.launch(dispatcher) {
            try {
                block.invoke(this)
            } catch (t: Throwable) {
                // With a handler, the throwable is passed to it and not rethrown. Without one, it
                // is rethrown into viewModelScope. Because Throwable is caught, a
                // CancellationException from clearing the scope also reaches onError.
                t.apply { onError?.invoke(this) ?: throw this }
            }
        }
    }
}
