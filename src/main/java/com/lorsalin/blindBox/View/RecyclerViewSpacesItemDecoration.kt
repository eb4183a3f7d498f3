/*
 * Gives every item the same four margins from a string-keyed map, with a missing key meaning 0.
 * Margins of neighbours add up, so bottom 10 and top 10 leave 20 px between two stacked items.
 */
package com.lorsalin.blindBox.View

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 列表项四周间距(px)，键为top_decoration、bottom_decoration、left_decoration、right_decoration
 */
class RecyclerViewSpacesItemDecoration(private val spaces: HashMap<String, Int>) :
    RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.top = spaces["top_decoration"] ?: 0
        outRect.bottom = spaces["bottom_decoration"] ?: 0
        outRect.left = spaces["left_decoration"] ?: 0
        outRect.right = spaces["right_decoration"] ?: 0
    }
}
