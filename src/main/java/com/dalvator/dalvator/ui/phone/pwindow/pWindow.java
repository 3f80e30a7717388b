/*
 * Keeps at most one popup on screen through a shared static PopupWindow. showPopUpWindow first
 * dismisses any popup already open, inflates the layout into a new wrap-content window, and places
 * it at the parent's screen position plus offsets converted from dp. Any touch on the inflated
 * view dismisses the popup, and dismissPopWindow does the same from outside. Each of these paths
 * sets the static field to null, so getPopWindow returns null after them.
 */
package com.dalvator.dalvator.ui.phone.pwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dalvator.dalvator.util.Utility;

public class pWindow {
    /**
     * Holds only the most recently created popup, so creating a new one replaces and forgets the
     * old one.
     */
    private static PopupWindow sPopupWindow;

    /**
     * Passes true for keypad_focus, so the popup is focusable by default.
     */
    public static View showPopUpWindow(Context context, View parent, int resource, int x_offset, int y_offset) {
        return showPopUpWindow(context, parent, resource, x_offset, y_offset, true);
    }

    /**
     * Offsets are in dp. x and y both come from the parent's position on screen, and are passed to
     * showAtLocation measured from the top-left corner.
     * keypad_focus becomes the PopupWindow focusable flag.
     */
    public static View showPopUpWindow(Context context, View parent, int resource, int x_offset, int y_offset, boolean keypad_focus) {
        dismissPopWindow();
        int[] loc = new int[2];
        parent.getLocationOnScreen(loc);
        // The dp offset is converted to pixels before it is added to the parent's absolute screen
        // coordinate, so the same offset gives the same visual gap on every screen density.
        int x_location = loc[0] + Utility.dp2px(context, x_offset);
        int y_location = loc[1] + Utility.dp2px(context, y_offset);
        View popwindow_view = createPopWindowView(context, resource, keypad_focus);
        // sPopupWindow is the window that createPopWindowView assigned just above, so these two
        // calls must stay in this order.
        sPopupWindow.showAtLocation(parent, Gravity.LEFT|Gravity.TOP, x_location, y_location);
        return popwindow_view;
    }

    private static View createPopWindowView(Context context, int resource, boolean keypad_focus) {
        if (sPopupWindow != null) {
            if (sPopupWindow.isShowing()) {
                sPopupWindow.dismiss();
            }
            sPopupWindow = null;
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated without a parent, so the XML root's layout params are not applied,
        // and the window's WRAP_CONTENT size sets its bounds instead.
        View popupWindow_view = inflater.inflate(resource, null, false);
        sPopupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, keypad_focus);
        sPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        // A touch anywhere on the popup content dismisses it. Returning false leaves the event
        // unconsumed.
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (sPopupWindow != null && sPopupWindow.isShowing()) {
                    sPopupWindow.dismiss();
                    sPopupWindow = null;
                }
                return false;
            }
        });
        return popupWindow_view;
    }

    public static PopupWindow getPopWindow() {
        return sPopupWindow;
    }

    public static void dismissPopWindow() {
        if (sPopupWindow != null) {
            if (sPopupWindow.isShowing())
                sPopupWindow.dismiss();
            sPopupWindow = null;
        }
    }
}
