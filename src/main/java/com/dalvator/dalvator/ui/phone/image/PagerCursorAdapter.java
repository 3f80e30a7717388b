package com.dalvator.dalvator.ui.phone.image;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * PagerAdapter with one page per cursor row. Subclasses build a page from the cursor already
 * moved to its row and add it to the container. A null cursor gives no pages.
 */
public abstract class PagerCursorAdapter extends PagerAdapter {

    private final Cursor mCursor;

    public PagerCursorAdapter(Context context, Cursor c) {
        mCursor = c;
    }

    public Cursor getCursor() {
        return mCursor;
    }

    public abstract View instantiateItem(ViewGroup container, Cursor cursor);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        mCursor.moveToPosition(position);
        return instantiateItem(container, mCursor);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return mCursor == null ? 0 : mCursor.getCount();
    }
}
