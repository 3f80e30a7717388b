/*
 * Stand-in for the cjj material refresh layout library (not served by Maven Central): a container
 * around a RecyclerView. A downward drag while the list is at its top (or autoRefresh()) calls
 * onRefresh; with setLoadMore(true), scrolling to the last item or an upward drag at the end calls
 * onRefreshLoadMore. Each runs once until its finish method is called. No animations.
 */
package com.cjj;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MaterialRefreshLayout extends FrameLayout {

    private final int mTouchSlop;
    private MaterialRefreshListener mListener;
    private RecyclerView mList;
    private boolean mLoadMore;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    private float mDownY = Float.NaN;

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLoadMore(boolean loadMore) {
        mLoadMore = loadMore;
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        mListener = listener;
    }

    public void autoRefresh() {
        if (!mRefreshing && mListener != null) {
            mRefreshing = true;
            mListener.onRefresh(this);
        }
    }

    public void finishRefresh() {
        mRefreshing = false;
    }

    public void finishRefreshLoadMore() {
        mLoadingMore = false;
    }

    private void loadMore() {
        if (mLoadMore && !mLoadingMore && mListener != null) {
            mLoadingMore = true;
            mListener.onRefreshLoadMore(this);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (mList == null && child instanceof RecyclerView) {
            mList = (RecyclerView) child;
            mList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                    if (dy > 0 && manager instanceof LinearLayoutManager
                            && ((LinearLayoutManager) manager).findLastVisibleItemPosition() == manager.getItemCount() - 1) {
                        loadMore();
                    }
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mList != null) {
            float dy = ev.getY() - mDownY;
            if (dy > mTouchSlop && !mList.canScrollVertically(-1)) {
                mDownY = Float.NaN;
                autoRefresh();
            } else if (dy < -mTouchSlop && !mList.canScrollVertically(1)) {
                mDownY = Float.NaN;
                loadMore();
            }
        }
        // Every event reaches the list unchanged, while the library's layout intercepts the pull
        // and moves its content down under a header.
        return super.dispatchTouchEvent(ev);
    }
}
