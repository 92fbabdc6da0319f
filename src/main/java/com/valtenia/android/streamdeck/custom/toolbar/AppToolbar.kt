/*
 * Provides the app's toolbar view for the ToolbarView interface. It inflates layout_app_toolbar
 * into itself and exposes the title text, the left and right icons, their visibility and their
 * click handlers. Every accessor goes through findCachedViewById, which remembers child lookups in
 * viewCache by view id. Inflation runs in init, so the children exist before any accessor is
 * called. show and hide switch the whole toolbar between VISIBLE and GONE.
 */
package com.valtenia.android.streamdeck.custom.toolbar

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.valtenia.android.streamdeck.R
import unnamed.Producer
import unnamed.ToolbarView

class AppToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes), ToolbarView {

    /**
     * Maps a view id to its found child view; it is filled lazily and never cleared.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    init {
        val inflater =
            LayoutInflater.from(context)
        // attachToRoot is true, so the inflated children are added directly to this
        // ConstraintLayout.
        inflater.inflate(R.layout.layout_app_toolbar, this, true)
    }

    fun getTitle(): String =
        findCachedViewById<TextView>(R.id.tvTitle).text.toString()

    override fun setTitle(title: String?) {
        // Setting a null title shows empty text, so getTitle then returns "".
        findCachedViewById<TextView>(R.id.tvTitle).text = title
    }

    fun getLeftIconDrawable(): Drawable? =
        findCachedViewById<ImageView>(R.id.ivLeft).drawable

    override fun setLeftIconDrawable(resource: Drawable?) {
        findCachedViewById<ImageView>(R.id.ivLeft).setImageDrawable(resource)
    }

    fun getRightIconDrawable(): Drawable? =
        findCachedViewById<ImageView>(R.id.ivRight).drawable

    override fun setRightIconDrawable(resource: Drawable?) {
        findCachedViewById<ImageView>(R.id.ivRight).setImageDrawable(resource)
    }

    override fun setOnLeftIconClickListener(block: Producer<Unit>) {
        // The Producer is wrapped in a click listener; each call replaces the previous listener.
        findCachedViewById<ImageView>(R.id.ivLeft).setOnClickListener { block.invoke() }
    }

    /**
     * Both INVISIBLE and GONE count as not visible here.
     */
    fun getLeftIconVisibility(): Boolean =
        findCachedViewById<ImageView>(R.id.ivLeft).visibility == View.VISIBLE

    override fun setLeftIconVisibility(isVisible: Boolean) {
        // GONE rather than INVISIBLE, so a hidden icon takes no space in the constraint layout.
        findCachedViewById<ImageView>(R.id.ivLeft).visibility =
            if (isVisible) View.VISIBLE else View.GONE
    }

    override fun setOnRightIconClickListener(block: Producer<Unit>) {
        findCachedViewById<ImageView>(R.id.ivRight).setOnClickListener { block.invoke() }
    }

    fun getRightIconVisibility(): Boolean =
        findCachedViewById<ImageView>(R.id.ivRight).visibility == View.VISIBLE

    override fun setRightIconVisibility(isVisible: Boolean) {
        findCachedViewById<ImageView>(R.id.ivRight).visibility =
            if (isVisible) View.VISIBLE else View.GONE
    }

    override fun show() {
        visibility = VISIBLE
    }

    override fun hide() {
        visibility = GONE
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findCachedViewById(viewId: Int): T {
        var cachedView = viewCache[viewId]
        if (cachedView == null)
            cachedView = findViewById<T>(viewId)
        if (cachedView != null)
            viewCache[viewId] = cachedView
        return cachedView as T
    }
}
