/*
 * Tracks one press at a time in pressedPosition: a down over a tile records its position, and the
 * matching up or cancel reports that same position and then resets it.
 */
package com.valtenia.android.streamdeck.ui.grid

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * Hands the down, up and cancel of a touch to [onTouch] with the adapter position of the tile found
 * under the down, so the release always goes to the tile that was pressed. The events are not consumed.
 */
class RecyclerItemTouchListener(
    private val onTouch: (Int, MotionEvent) -> Unit
) : RecyclerView.OnItemTouchListener {

    private var pressedPosition = RecyclerView.NO_POSITION

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        // Moves, and the downs and ups of extra pointers, match no branch and are ignored.
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A down between tiles finds no child and stores NO_POSITION, so its up or cancel
                // is not reported either.
                pressedPosition = rv.findChildViewUnder(e.x, e.y)
                    ?.let { rv.getChildAdapterPosition(it) } ?: RecyclerView.NO_POSITION
                if (pressedPosition != RecyclerView.NO_POSITION) onTouch(pressedPosition, e)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (pressedPosition != RecyclerView.NO_POSITION) onTouch(pressedPosition, e)
                pressedPosition = RecyclerView.NO_POSITION
            }
        }
        // Returning false leaves the gesture to RecyclerView, so scrolling keeps working alongside
        // the reports.
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) = Unit

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) = Unit
}
