package org.privetro

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** A grid whose column count follows the width: as many columns of [columnWidth] px as fit. */
class GridAutofitLayoutManager(context: Context, private val columnWidth: Int) :
    GridLayoutManager(context, 1) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        val space = width - paddingLeft - paddingRight
        if (space > 0 && columnWidth > 0) {
            spanCount = maxOf(1, space / columnWidth)
        }
        super.onLayoutChildren(recycler, state)
    }
}
