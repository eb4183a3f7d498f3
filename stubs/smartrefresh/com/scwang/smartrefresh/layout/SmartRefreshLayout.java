// Stand-in for SmartRefreshLayout 1.x, written from this app's callers.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Wraps its content (its child from the layout). Dragging the content down while it can't scroll
 * further up pulls the header in; releasing past the header's height refreshes and calls the
 * refresh listener, and finishRefresh() hides the header again.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final int mTouchSlop;
    private final int mHeaderHeight;
    private RefreshHeader mRefreshHeader;
    private OnRefreshListener mRefreshListener;
    private boolean mRefreshing;
    private boolean mDragging;
    private float mDownY;
    private float mOffset;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderHeight = Math.round(60 * context.getResources().getDisplayMetrics().density);
    }

    /** Pulling up to load more is not offered here: the lists page through their adapters. */
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        return this;
    }

    public RefreshLayout setRefreshHeader(RefreshHeader header) {
        if (mRefreshHeader != null) {
            removeView(mRefreshHeader.getView());
        }
        mRefreshHeader = header;
        addView(header.getView(), 0, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight, Gravity.TOP));
        moveTo(mOffset);
        return this;
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        mRefreshing = false;
        // The header and content jump straight back to offset 0 here, whereas the library animates
        // them back.
        moveTo(0);
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
            mDragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !mRefreshing && !mDragging) {
            View content = content();
            boolean atTop = content == null || !content.canScrollVertically(-1);
            if (atTop && event.getY() - mDownY > mTouchSlop) {
                mDragging = true;
                mDownY += mTouchSlop;
                drag(event.getY());
            }
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                return !mRefreshing;
            case MotionEvent.ACTION_MOVE:
                if (mRefreshing) {
                    return false;
                }
                mDragging = true;
                drag(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mDragging) {
                    return false;
                }
                mDragging = false;
                if (mOffset >= mHeaderHeight) {
                    mRefreshing = true;
                    // Both outcomes of a release jump to their place at once, unlike the library,
                    // which animates the header to its refreshing height or away.
                    moveTo(mHeaderHeight);
                    if (mRefreshListener != null) {
                        mRefreshListener.onRefresh(this);
                    }
                } else {
                    moveTo(0);
                }
                return true;
            default:
                return mDragging;
        }
    }

    private void drag(float y) {
        moveTo(Math.min(Math.max(0, (y - mDownY) / 2), 2 * mHeaderHeight));
    }

    /** Shifts the content down by offset and the header in above it; updates the header's text. */
    private void moveTo(float offset) {
        mOffset = offset;
        View content = content();
        if (content != null) {
            content.setTranslationY(offset);
        }
        if (mRefreshHeader != null) {
            mRefreshHeader.getView().setTranslationY(offset - mHeaderHeight);
            mRefreshHeader.onStateChanged(mRefreshing ? RefreshHeader.STATE_REFRESHING
                    : offset >= mHeaderHeight ? RefreshHeader.STATE_RELEASE : RefreshHeader.STATE_PULL);
        }
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (mRefreshHeader == null || child != mRefreshHeader.getView()) {
                return child;
            }
        }
        return null;
    }
}
