// Stand-in for BaseRecyclerViewAdapterHelper 2.x, written from this app's callers.
package com.chad.library.adapter.base.entity

/** A row of a multi-type list; its type picks the layout registered with addItemType. */
interface MultiItemEntity {
    val itemType: Int
}
