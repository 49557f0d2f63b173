package org.privetro

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/** A grid whose column count follows the width: as many columns of [columnWidth] px as fit. */
class GridAutofitLayoutManager(context: Context, private val columnWidth: Int) :
    GridLayoutManager(context, 1) {
}
