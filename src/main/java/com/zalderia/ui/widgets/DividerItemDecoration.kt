/*
 * Draws a drawable divider below each visible row across the list's inner width, and reserves the
 * divider's height above every row but the first.
 */
package com.zalderia.ui.widgets

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.View

class DividerItemDecoration(private val divider: Drawable) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        // The first item gets no top gap, so the offset lands only between rows.
        if (parent.getChildAdapterPosition(view) == 0) return

        outRect.top = divider.intrinsicHeight
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)

        val paddingStart = parent.paddingLeft
        val paddingEnd = parent.width - parent.paddingRight
        val childCount = parent.childCount

        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams

            // Each divider starts under the child and its bottom margin, filling the gap the next
            // row reserved above itself.
            val dividerTop = child.bottom + params.bottomMargin
            val dividerBottom = dividerTop + divider.intrinsicHeight

            divider.setBounds(paddingStart, dividerTop, paddingEnd, dividerBottom)
            divider.draw(c)
        }
    }
}
