// Stand-in for Play services' Task, which the ML Kit stand-in returns: the outcome of work already done, handed to its listeners.
package com.google.android.gms.tasks

class Task<TResult> private constructor(private val result: TResult?, private val exception: Exception?) {

    @Suppress("UNCHECKED_CAST")
    fun addOnSuccessListener(listener: OnSuccessListener<in TResult>): Task<TResult> {
        // Calls the listener at once on the calling thread, while Play services' Task delivers
        // success and failure listeners on the main thread.
        if (exception == null) listener.onSuccess(result as TResult)
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<TResult> {
        exception?.let { listener.onFailure(it) }
        return this
    }

    internal companion object {
        fun <TResult> of(work: () -> TResult): Task<TResult> =
            try {
                Task(work(), null)
            } catch (e: Exception) {
                Task(null, e)
            }
    }
}

fun interface OnSuccessListener<TResult> {
    fun onSuccess(result: TResult)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}
