/*
 * Spaces RecyclerView items as three columns, chosen by adapter position modulo 3. Each outer
 * column gets full spacing on its outer edge and a third on its inner edge. The middle column gets
 * the spacing divided by 1.5 on both sides.
 */
package unnamed

import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(private val horizontalSpacing: Int, private val verticalSpacing: Int) :
    RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: android.graphics.Rect,
        view: android.view.View,
        parent: androidx.recyclerview.widget.RecyclerView,
        state: androidx.recyclerview.widget.RecyclerView.State
    ) {
        outRect.top = verticalSpacing



        // With horizontalSpacing 30, position 4 gives 4 % 3 = 1, so the else branch sets 20 on
        // each side.
        when (parent.getChildAdapterPosition(view) % 3) {
            0 -> {
                // First column
                outRect.left = horizontalSpacing
                outRect.right = horizontalSpacing / 3
            }

            2 -> {
                // Last column
                outRect.left = horizontalSpacing / 3
                outRect.right = horizontalSpacing
            }

            else -> {
                // Second column, also used when the position is unknown
                outRect.left = (horizontalSpacing / 1.5).toInt()
                outRect.right = (horizontalSpacing / 1.5).toInt()
            }
        }

        // Bottom spacing from position 12 on
        if (parent.getChildAdapterPosition(view) >= 12) {
            outRect.bottom = verticalSpacing
        }
    }
}
