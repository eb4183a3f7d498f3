/*
 * Points the adapter library's load-more footer at the app's own layout and the three child view
 * ids used for the loading, failed and nothing-more states.
 */
package com.lorsalin.blindBox.View

import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.lorsalin.blindBox.R

/**
 * 列表底部加载更多：加载中 / 加载失败 / 没有更多
 */
class CustomLoadMoreView : LoadMoreView() {
    override fun getLayoutId(): Int = R.layout.view_load_more

    override fun getLoadingViewId(): Int = R.id.load_more_loading_view

    override fun getLoadFailViewId(): Int = R.id.load_more_load_fail_view

    override fun getLoadEndViewId(): Int = R.id.load_more_load_end_view
}
