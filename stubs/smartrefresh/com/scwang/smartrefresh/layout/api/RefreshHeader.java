// Stand-in for SmartRefreshLayout 1.x, written from this app's callers.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/** The view pulled in above the content; it shows which state the pull is in. */
public interface RefreshHeader {
    int STATE_PULL = 0;
    int STATE_RELEASE = 1;
    int STATE_REFRESHING = 2;

    View getView();

    void onStateChanged(int state);
}
