/*
 * Stand-in for the multi-state view library (not served by Maven Central): the app only declares a
 * field of this type, so it is a plain FrameLayout.
 */
package com.kennyc.view;

import android.content.Context;
import android.widget.FrameLayout;

public class MultiStateView extends FrameLayout {

    public MultiStateView(Context context) {
        super(context);
    }
}
