package unnamed

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import androidx.lifecycle.viewModelScope as lifecycleViewModelScope
import kotlinx.coroutines.launch as launchJob

typealias ScopedViewModel = ViewModel
typealias LifecycleAware = LifecycleObserver
typealias DisposableBag = CompositeDisposable
typealias DisposableResource = Disposable
typealias CoroutineScopeLike = CoroutineScope
typealias CoroutineDispatcherLike = CoroutineDispatcher

fun createMainScope(): CoroutineScopeLike = MainScope()

val ScopedViewModel.viewModelScope: CoroutineScopeLike
    get() = lifecycleViewModelScope

fun CoroutineScopeLike.launch(
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScopeLike.() -> Unit
): Job = launchJob(context, start, block)
