/*
 * A flow layout that places children left to right and wraps to a new row when the next child
 * would pass the right padding. onMeasure computes every child's rectangle into viewLayoutMap
 * along with the height needed. onLayout then applies those stored rectangles, so layout depends
 * on a preceding measure. In single-line mode the height stops at the first row, and mExpanable
 * records that some child wrapped.
 */
package com.dalvator.dalvator.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;

public class ReflowContainerView extends LinearLayout {
	private class Position {
		int left;
		int top;
		int right;
		int bottom;
	}

	private boolean mSingleLineMode = false; //是否单行展示
	private boolean mExpanable = false; // 是否可以展开

    private int mHorizonalSpace = 0; //横向间距
    private int mVerticalSpace = 0; // 纵向间距
    private int mTouchPosition = -1; // 点击位置

	/**
	 * Filled by onMeasure and read by onLayout, keyed by child view.
	 */
	private HashMap<View, Position> viewLayoutMap = new HashMap<View, Position>();

	public ReflowContainerView(Context context, int mHorizonalSpace,
			int mVerticalSpace) {
		super(context);
		this.mHorizonalSpace = mHorizonalSpace;
		this.mVerticalSpace = mVerticalSpace;
	}

	public ReflowContainerView(Context context) {
		super(context);
	}

    public ReflowContainerView(Context context, AttributeSet attr){
        super(context, attr);
    }

    /**
     * @描述：设置横向间距
     */
    public void setHorizonalSpace(int horizontalSpace) {
        this.mHorizonalSpace = horizontalSpace;
    }

    /**
     * @描述：设置纵向间距
     */
    public void setVerticalSpace(int verticalSpace) {
        this.mVerticalSpace = verticalSpace;
    }

    /**
     * 设置是否使用单行模式
     * @param mode true为使用单行模式，false为不使用单行模式（默认）
     * */
    public void setSingleLineMode(boolean mode) {
        mSingleLineMode = mode;
        requestLayout();
    }

    /**
     * 返回单行模式配置
     * */
    public boolean getmSingleLineMode() {
        return mSingleLineMode;
    }

    /**
     * 返回当前模式是否可以展开 看这个需要在确定宽度之后才行 在onmeasure之前调用无效
     *
     * @return true为可以展开，false为不可以展开
     */
    public boolean getExpanable() {
        // Outside single-line mode this is always false, whatever the last measure recorded.
        if (!mSingleLineMode) {
            return false;
        }
        return mExpanable;
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		int heightPadding = this.getPaddingTop() + this.getPaddingBottom();
		int viewHeight = heightPadding;
		int childCount = getChildCount();
		int currentLineWidth = this.getPaddingLeft();
		int currentLineHeight = this.getPaddingTop();
		int currentLineMaxHeight = 0;
		boolean isUnder = false; //单行模式下换行后不再增加高度
        mExpanable = false;

		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			// Measured with spec 0, i.e. UNSPECIFIED, so each child reports its preferred size
			// regardless of this view's width.
			child.measure(0, 0);
            int childw = child.getMeasuredWidth();
            // 单个控件太长直接让最长
            if (childw >= viewWidth - getPaddingRight() - getPaddingLeft()) {
                // For example, an inner width of 280 and a 300 px child gives childw 279.
                childw = viewWidth - getPaddingRight() - getPaddingLeft() - 1;
            }
			int childh = child.getMeasuredHeight();
			// 位置放不下
			if (currentLineWidth > this.getPaddingLeft() && currentLineWidth + mHorizonalSpace + child.getMeasuredWidth()
					+this.getPaddingRight() > viewWidth) {
				// Reached when the row already holds a child and this one would overrun. With
				// width 300, no padding, spacing 10 and three 100 px children, the third sees 220
				// + 10 + 100 = 330 > 300 and moves down by the vertical spacing plus the tallest
				// child of the row just closed.
				currentLineWidth = this.getPaddingLeft();
				currentLineHeight += mVerticalSpace + currentLineMaxHeight;
				currentLineMaxHeight = 0;
				// 只放一行
				if (mSingleLineMode){
                    // isUnder stays true for all later children, so their rows still get positions
                    // but add nothing to the measured height.
                    isUnder = true;
                    mExpanable = true;
				}
            }
			// The wrapping child's height counts for its own line.
			if (currentLineMaxHeight < childh) {
				currentLineMaxHeight = childh;
			}
			Position position = new Position();
			position.left = currentLineWidth;
			position.top = currentLineHeight;
			position.right = currentLineWidth + childw;
			position.bottom = currentLineHeight + childh;
			// The trailing spacing is added after every child, including the last one on a row.
			currentLineWidth += (childw + mHorizonalSpace);
			viewLayoutMap.put(child, position);
			if (viewHeight < position.bottom + this.getPaddingBottom() && !isUnder) {
                    viewHeight = position.bottom + this.getPaddingBottom();
                }
        }
		setMeasuredDimension(viewWidth, viewHeight);
	}

	@Override
	protected LinearLayout.LayoutParams generateDefaultLayoutParams(){
		// onMeasure passes its own specs to children, so it never reads these params.
		return new LinearLayout.LayoutParams(1, 1); //default size of 1px
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);
			// A child without a stored position, such as one added since the last measure, is
			// logged and not laid out in this pass.
			Position pos = viewLayoutMap.get(view);

			if (pos != null)
			{
				view.layout(pos.left, pos.top, pos.right, pos.bottom);
			}
			else
				Log.i("MyLayout", "error");
		}
	}
}
