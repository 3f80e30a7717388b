/*
 * Draws the divider drawable under each visible child and reserves the same height below every
 * item. The constructor reads the theme divider once. size() then sets both the reserved gap and
 * the drawn height, so the two always match.
 */
package com.dalvator.dalvator.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider (android.R.attr.listDivider) after each item of a vertical
 * LinearLayoutManager list, the only orientation the app passes. Without one, a 1px translucent
 * grey line is used.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;

    public DividerItemDecoration(Context context, int orientation) {
        // The divider is read from the given context's theme.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        Drawable divider = a.getDrawable(0);
        // A TypedArray must be recycled once read.
        a.recycle();
        // A ColorDrawable reports an intrinsic height of -1, which size() turns into 1px.
        mDivider = divider != null ? divider : new ColorDrawable(0x1f000000);
    }

    private int size() {
        // A 2px theme divider gives 2; the ColorDrawable's -1 gives the 1px floor.
        return Math.max(mDivider.getIntrinsicHeight(), 1);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int size = size();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding translationY keeps the line under an item while it moves in an animation.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            // The line spans the parent minus its horizontal padding; item side margins are
            // ignored.
            mDivider.setBounds(parent.getPaddingLeft(), top,
                    parent.getWidth() - parent.getPaddingRight(), top + size);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The last item gets a gap below it too. The constructor's orientation is never stored, so
        // the gap is always vertical.
        outRect.set(0, 0, 0, size());
    }
}
