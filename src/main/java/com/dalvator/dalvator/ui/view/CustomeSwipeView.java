/*
 * A horizontally swipeable row in which the first child slides left to reveal the second, which
 * sits just past its right edge. A ViewDragHelper drives both the finger drags and the release
 * animations. Its callback clamps positions, moves the other child by the same dx so the two stay
 * joined, and reports OPEN, CLOSE or SWIPING to a listener only when the state changes. Touch
 * handling feeds events to the helper while swiping is enabled, and computeScroll keeps the settle
 * animations running frame by frame.
 */
package com.dalvator.dalvator.ui.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class CustomeSwipeView extends FrameLayout {
    /**
     * Touch-down coordinates, compared against each move to decide whether the gesture is mainly
     * horizontal.
     */
    private int preX = 0;
    private int preY = 0;

    /**
     * When false, touches skip the drag helper and get the plain FrameLayout handling.
     */
    private boolean mAble = true;

    private View contentView;   //主 View
    private View deleteView;    //右侧删除 View
    /**
     * Sizes cached in onMeasure and reused by the clamp, release and layout logic.
     */
    private int contentWidth;
    private int deleteWidth;
    private int viewHeight;

    enum Status {
        OPEN,
        CLOSE,
        SWIPING
    }

    private OnStatusChangeListener onStatusChangeListener;
    /**
     * Last state reported to the listener; a callback fires only when a position change moves it
     * to a different value.
     */
    private Status status = Status.CLOSE;

    public void close() {
        // This only starts the slide, and computeScroll advances it; without the invalidate post
        // the view would not move.
        dragHelper.smoothSlideViewTo(contentView, 0, 0);
        ViewCompat.postInvalidateOnAnimation(CustomeSwipeView.this);
    }

    public void open() {
        // Slides the content left by the full delete width, the clamp limit, so the delete view
        // comes fully into view.
        dragHelper.smoothSlideViewTo(contentView, -deleteWidth, 0);
        ViewCompat.postInvalidateOnAnimation(CustomeSwipeView.this);
    }

    /**
     * Declared before dragHelper because field initializers run in order; swapping them would hand
     * create() a null callback.
     */
    private ViewDragHelper.Callback callback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Either child can be grabbed; dragging the delete view moves the content with it
            // through onViewPositionChanged.
            return child == contentView || child == deleteView;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A nonzero range lets the helper treat horizontal movement over the children as a
            // drag when it checks the touch slop.
            return deleteWidth;
        }

        /**
         * 限定范围
         */
        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // The content's left edge stays in [-deleteWidth, 0] and the delete view's left edge
            // in [contentWidth - deleteWidth, contentWidth]; with widths 400 and 120, the delete
            // view ranges from 280 to 400.
            if (child == contentView) {
                if (left < -deleteWidth) {
                    left = -deleteWidth;
                } else if (left > 0) {
                    left = 0;
                }
            } else {
                if (left < contentWidth - deleteWidth) {
                    left = contentWidth - deleteWidth;
                } else if (left > contentWidth) {
                    left = contentWidth;
                }
            }
            return left;
        }

        /**
         * 处理位置变化以及发送状态
         */
        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if (changedView == contentView) {
                // Shifts the other child by the same dx so the delete view stays flush against the
                // content's right edge.
                deleteView.layout(deleteView.getLeft() + dx, deleteView.getTop(), deleteView.getRight() + dx, deleteView.getBottom());
            } else {
                contentView.layout(contentView.getLeft() + dx, contentView.getTop(), contentView.getRight() + dx, contentView.getBottom());
            }

            // The state comes from the content's position alone, so dragging either child produces
            // the same events.
            if (contentView.getLeft() == -deleteWidth && status != Status.OPEN) {
                status = Status.OPEN;
                if (onStatusChangeListener != null) {
                    onStatusChangeListener.onOpen(CustomeSwipeView.this);
                }
            } else if (contentView.getLeft() == 0 && status != Status.CLOSE) {
                status = Status.CLOSE;
                if (onStatusChangeListener != null) {
                    onStatusChangeListener.onClose(CustomeSwipeView.this);
                }
            } else if ((contentView.getLeft() > -deleteWidth && contentView.getLeft() < 0) && status != Status.SWIPING) {
                status = Status.SWIPING;
                if (onStatusChangeListener != null) {
                    onStatusChangeListener.onSwiping(CustomeSwipeView.this);
                }
            }
        }

        /**
         * 手指抬起时向左或右滑动
         */
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Snaps at the halfway point and ignores velocity: with deleteWidth 120 the threshold
            // is -60, so releasing at -70 opens and releasing at -50 closes.
            if (contentView.getLeft() < -deleteWidth / 2) {
                open();
            } else {
                close();
            }
        }
    };
    private ViewDragHelper dragHelper = ViewDragHelper.create(this, callback);

    public CustomeSwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Child 0 is the content and child 1 the delete view; measure and layout use both, so the
        // view expects at least two children.
        contentView = getChildAt(0);
        deleteView = getChildAt(1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        contentWidth = contentView.getMeasuredWidth();
        deleteWidth = deleteView.getMeasuredWidth();
        viewHeight = contentView.getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // FrameLayout places both children at the left; this moves the delete view just past the
        // content's right edge, where it stays hidden until swiped.
        deleteView.layout(contentWidth, 0, contentWidth + deleteWidth, viewHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        int x = (int) event.getX();
        int y = (int) event.getY();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            preX = (int) event.getX();
            preY = (int) event.getY();
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int distanceX = Math.abs(x - preX);
            int distanceY = Math.abs(y - preY);
            // A move counts as horizontal once it exceeds 10 px and beats the vertical distance;
            // dx 15 with dy 8 stops the parent from intercepting, but dx 8 does not.
            if (distanceX > distanceY && distanceX > 10) {
                // 横向滑动时不允许父控件拦截触摸事件
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        if (mAble) {
            // result stays true here, so this view keeps receiving the rest of the gesture.
            dragHelper.processTouchEvent(event);
        } else {
            result = super.onTouchEvent(event);
        }

        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mAble) {
            return dragHelper.shouldInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    public void setSwipeEnabled(boolean able) {
        mAble = able;
    }

    public void setOnStatusChangeListener(OnStatusChangeListener onStatusChangeListener) {
        this.onStatusChangeListener = onStatusChangeListener;
    }

    @Override
    public void computeScroll() {
        // continueSettling advances a slide started by open(), close() or a release; reposting
        // until it returns false keeps the animation going.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public interface OnStatusChangeListener {
        void onOpen(CustomeSwipeView customeSwipeView);

        void onClose(CustomeSwipeView customeSwipeView);

        void onSwiping(CustomeSwipeView customeSwipeView);
    }
}
