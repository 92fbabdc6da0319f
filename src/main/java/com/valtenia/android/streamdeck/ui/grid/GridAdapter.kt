/*
 * Shows button bitmaps from a ButtonDataReceiver in a RecyclerView and reverses their order when
 * the rotation LiveData reports the landscape angle. One rotation value drives two reactions: the
 * adapter flips reversed and rebinds everything, and each attached holder turns its own view to
 * the new angle. As a LifecycleObserver it cancels its Job on pause and, on resume, rebinds all
 * items and creates a fresh Job. coroutineContext pairs whichever Job is current with
 * Dispatchers.Default. Callers that hold data indexes go through updateItem or mapPosition to
 * reach adapter positions.
 */
package com.valtenia.android.streamdeck.ui.grid

import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView
import com.valtenia.android.streamdeck.R
import com.valtenia.android.streamdeck.entity.PayloadButtonData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import unnamed.ButtonDataReceiver
import unnamed.debounce

class GridAdapter(
    private val dataReceiver: ButtonDataReceiver
) : RecyclerView.Adapter<GridAdapter.GridViewHolder>(), CoroutineScope, LifecycleObserver {

    private var reversed = false
    /**
     * Replaced on resume because a cancelled Job cannot run new work; coroutineContext reads it
     * anew on each access.
     */
    private var scope = Job()
    val rotation: MutableLiveData<Float> = MutableLiveData()

    /**
     * The flip and full rebind go through debounce with a 400 ms wait rather than running at once.
     */
    private val debouncedRotation = debounce<Boolean>(waitMs = 400) { isLandscape: Boolean ->
        reversed = isLandscape
        notifyDataSetChanged()
    }

    init {
        // Any non-null angle other than LANDSCAPE_90 clears reversal, so 0, 180 or 270 all give
        // normal order.
        rotation.observeForever { rotation: Float? ->
            rotation?.let { debouncedRotation(rotation == GridLayoutManagerOrientation.LANDSCAPE_90.angle) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        GridViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_grid,
                parent,
                false
            )
        )

    override fun onBindViewHolder(holder: GridViewHolder, position: Int) =
        holder.bind(
            dataReceiver.get(
                position.mapPosition
            )
        )

    fun refresh() = notifyDataSetChanged()

    /**
     * A data index becomes an adapter position: with 15 items and reversed set, index 0 updates
     * position 14.
     */
    fun updateItem(index: Int) = notifyItemChanged(index.mapPosition)

    fun mapPosition(position: Int) = position.mapPosition

    override fun getItemCount() = dataReceiver.size()

    override val coroutineContext get() = scope + Dispatchers.Default

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() = scope.cancel()

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        notifyDataSetChanged()
        scope = Job()
    }

    // In landscape the grid is shown in reverse order
    private val Int.mapPosition
        get() = if (reversed) {
            // Applying this mapping twice gives back the original index, so the same getter serves
            // both directions.
            itemCount - this - 1
        } else {
            this
        }

    inner class GridViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        init {
            // Each holder wires its observer once, at creation, and keeps it across rebinds.
            observeAutoRotation(rootView)
        }

        fun bind(payloadButtonData: PayloadButtonData) {
            rootView.findViewById<ImageView>(R.id.gridImg).setImageBitmap(payloadButtonData.bitmap)
        }

        private fun observeAutoRotation(rootView: View) {
            var isFirstTime = true
            val observer = Observer<Float?> { value ->
                if (value == null) return@Observer

                // The first value snaps the view without animation; a reattached view with a
                // changed angle animates instead, since the flag stays false.
                if (isFirstTime) {
                    isFirstTime = false
                    rootView.rotation = value
                    return@Observer
                }
                // Skips animating when the view already shows this angle.
                if (rootView.rotation == value) return@Observer

                // Starts from the view's current rotation, so a value arriving mid-turn continues
                // from wherever the view is.
                val animator = ValueAnimator.ofFloat(rootView.rotation, value).apply {
                    duration = 200
                    interpolator = DecelerateInterpolator()
                    addUpdateListener { rootView.rotation = it.animatedValue as Float }
                }
                animator.start()
            }
            // Observed only while the view is attached, so the views of a destroyed grid are let go.
            rootView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                // observeForever delivers the current value at once if one is set, which is what
                // triggers the first-time snap.
                override fun onViewAttachedToWindow(view: View) = rotation.observeForever(observer)
                override fun onViewDetachedFromWindow(view: View) = rotation.removeObserver(observer)
            })
        }

    }
}
