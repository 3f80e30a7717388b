/*
 * An ImageView whose drawing is clipped to a circle. onSizeChanged rebuilds the circle path
 * whenever the view is resized. onDraw applies that path as the clip around the normal ImageView
 * drawing.
 */
package com.dalvator.dalvator.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its drawable, whatever its kind (Glide sets bitmap and transition
 * drawables), clipped to the largest circle centred inside the padding.
 */
public class RoundImageView extends ImageView {

    private final Path mClip = new Path();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The content box is the view minus its padding on each side.
        int width = w - getPaddingLeft() - getPaddingRight();
        int height = h - getPaddingTop() - getPaddingBottom();
        mClip.reset();
        // For example, 100x80 with 10px padding gives an 80x60 box, centre (50,40) and radius 30.
        mClip.addCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f,
                Math.min(width, height) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving and restoring keeps the clip from reaching anything drawn after onDraw returns.
        int saveCount = canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
