// Stand-in for SmartRefreshLayout 1.x, written from this app's callers.
package com.scwang.smartrefresh.layout.api;

/** What a refresh listener gets: the layout, to end the refresh with. */
public interface RefreshLayout {
    RefreshLayout finishRefresh();
}
