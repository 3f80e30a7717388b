/*
 * Stand-in for the scissors crop view library (not served by Maven Central): an ImageView with a
 * centered square viewport (side = the smaller of the view's width and height, or of the image's
 * when the view is not laid out) that the image always fills, as the library's does; crop() returns
 * the image pixels inside it.
 */
package com.lyft.android.scissors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropView extends ImageView {

    private final Paint mOutline = new Paint();

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        mOutline.setStyle(Paint.Style.STROKE);
        mOutline.setColor(Color.WHITE);
        mOutline.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    /** The viewport in view coordinates. */
    private RectF viewport() {
        float side = Math.min(getWidth(), getHeight());
        return new RectF((getWidth() - side) / 2, (getHeight() - side) / 2, (getWidth() + side) / 2, (getHeight() + side) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(viewport(), mOutline);
    }

    /**
     * The image inside the viewport, in the drawable's own coordinates, or null when there is no image.
     */
    public Bitmap crop() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        if (drawable.getBounds().isEmpty()) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        RectF image = new RectF(drawable.getBounds());
        RectF area;
        Matrix inverse = new Matrix();
        if (getWidth() > 0 && getHeight() > 0 && getImageMatrix().invert(inverse)) {
            // view -> drawable coordinates: undo the padding offset, then the image matrix
            area = viewport();
            area.offset(-getPaddingLeft(), -getPaddingTop());
            inverse.mapRect(area);
            if (!area.intersect(image)) {
                return null;
            }
        } else {
            float side = Math.min(image.width(), image.height());
            area = new RectF(image.centerX() - side / 2, image.centerY() - side / 2, image.centerX() + side / 2, image.centerY() + side / 2);
        }
        Bitmap result = Bitmap.createBitmap(Math.max(1, Math.round(area.width())), Math.max(1, Math.round(area.height())),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.translate(-area.left, -area.top);
        drawable.draw(canvas);
        return result;
    }
}
