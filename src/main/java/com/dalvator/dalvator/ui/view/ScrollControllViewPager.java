/*
 * A ViewPager whose touch paging can be switched off with setScrollable. When paging is disabled,
 * both onInterceptTouchEvent and onTouchEvent return false, so the pager neither takes gestures
 * from its pages nor consumes the touches that reach it. When it is enabled, it behaves as the
 * base ViewPager.
 */
package com.dalvator.dalvator.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.MotionEvent;

public class ScrollControllViewPager extends ViewPager {

    private boolean mScrollable = true;

    public ScrollControllViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ScrollControllViewPager(Context context)
    {
        super(context);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The flag is checked on every event, so toggling it mid-gesture takes effect on the next
        // event.
        if (!mScrollable)
        {
            return false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        if (!mScrollable)
        {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean dispatchDragEvent(DragEvent event) {
        return super.dispatchDragEvent(event);
    }

    public boolean ismScrollable() {
        return mScrollable;
    }

    public void setScrollable(boolean mScrollable) {
        this.mScrollable = mScrollable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

}
