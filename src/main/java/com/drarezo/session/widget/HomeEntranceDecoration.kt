/*
 * Reserves space to the right of each entrance except the last and draws the divider drawable in
 * that space. The divider is inset top and bottom by a quarter of the item's height. With a null
 * drawable no space is reserved and nothing is drawn.
 */
package com.drarezo.session.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the divider between two entrances of the header's row (none after the last).
 */
class HomeEntranceDecoration(context: Context, private val divider: Drawable?) : RecyclerView.ItemDecoration() {

    private fun isLast(view: View, parent: RecyclerView): Boolean {
        val position = parent.getChildAdapterPosition(view)
        // A view without an adapter position, such as one being removed, counts as last and gets
        // no divider.
        return position == RecyclerView.NO_POSITION || position == (parent.adapter?.itemCount ?: 0) - 1
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The width is at least 1 px even when the drawable reports no intrinsic width of its own.
        outRect.set(0, 0, if (divider == null || isLast(view, parent)) 0 else divider.intrinsicWidth.coerceAtLeast(1), 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val drawable = divider ?: return
        val width = drawable.intrinsicWidth.coerceAtLeast(1)
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (isLast(child, parent)) {
                continue
            }
            val left = child.right
            // For example, an 80 px tall child gets a divider from 20 px below its top to 20 px
            // above its bottom.
            val inset = child.height / 4
            drawable.setBounds(left, child.top + inset, left + width, child.bottom - inset)
            drawable.draw(c)
        }
    }
}
