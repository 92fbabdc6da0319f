/*
 * Koin helpers that resolve view models and other bindings lazily from a lifecycle owner's scope:
 * the screen's own scope, or the host activity's for shared view models. Each helper returns a
 * Lazy that resolves on first read, so the owner must be ready by then.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.scope.lifecycleScope
import org.koin.androidx.viewmodel.scope.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

/**
 * The screen's view model, declared in the screen's scope.
 */
inline fun <reified T : ViewModel> LifecycleOwner.viewModel(
    qualifier: Qualifier? = null,
    noinline parameters: ParametersDefinition? = null
): kotlin.Lazy<T> = kotlin.lazy(LazyThreadSafetyMode.NONE) {
    // The receiver must also be a ViewModelStoreOwner, or the first read throws
    // ClassCastException. NONE mode does no locking, so read the value from one thread only.
    lifecycleScope.getViewModel(this as ViewModelStoreOwner, T::class, qualifier, parameters)
}

/**
 * The host activity's view model, declared in the activity's scope: the one instance the activity holds.
 */
fun <T : ViewModel> Fragment.getSharedViewModel(
    clazz: KClass<T>,
    qualifier: Qualifier? = null,
    from: () -> ViewModelStoreOwner = { requireActivity() },
    parameters: ParametersDefinition? = null
): T = from().let { owner -> (owner as LifecycleOwner).lifecycleScope.getViewModel(owner, clazz, qualifier, parameters) }

/**
 * Resolves on first read, and requireActivity throws if the fragment is not attached by then.
 */
inline fun <reified T : ViewModel> Fragment.sharedViewModel(
    qualifier: Qualifier? = null,
    noinline parameters: ParametersDefinition? = null
): kotlin.Lazy<T> = kotlin.lazy(LazyThreadSafetyMode.NONE) {
    // The owner passed must also be a LifecycleOwner, because getSharedViewModel casts it; an
    // activity is both.
    getSharedViewModel(T::class, qualifier, { requireActivity() }, parameters)
}

/**
 * A binding of the screen's scope, or of the root scope where the screen's has none.
 */
inline fun <reified T : Any> LifecycleOwner.inject(
    qualifier: Qualifier? = null,
    noinline parameters: ParametersDefinition? = null
): kotlin.Lazy<T> = kotlin.lazy(LazyThreadSafetyMode.NONE) { lifecycleScope.get<T>(qualifier, parameters) }
