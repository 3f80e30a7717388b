/*
 * Stand-in for the scalable video view library (not served by Maven Central): the app uses this
 * view exactly as a plain android.widget.VideoView.
 */
package com.yqritc.scalablevideoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class ScalableAndroidVideoView extends VideoView {

    public ScalableAndroidVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
