package com.dalvator.dalvator.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.cache.SimpleImageLoader;

/**
 * ImageView with rounded corners (6dp) whose image is loaded from a URL through a
 * SimpleImageLoader. Only the area inside the padding is clipped, so a background (the
 * highlight of the playing row) still fills the whole view.
 */
public class RourdCornerNetworkImageView extends ImageView {

    private final Path mClip = new Path();

    public RourdCornerNetworkImageView(Context context) {
        super(context);
    }

    public RourdCornerNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url, SimpleImageLoader loader) {
        loader.get(url, this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float radius = 6 * getResources().getDisplayMetrics().density;
        mClip.reset();
        mClip.addRoundRect(new RectF(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(),
                h - getPaddingBottom()), radius, radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
