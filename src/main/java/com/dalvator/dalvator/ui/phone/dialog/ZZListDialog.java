/*
 * An AlertDialog with a title over a vertical column of text rows, one row built per item.
 */
package com.dalvator.dalvator.ui.phone.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Titled list dialog. Tapping item i closes the dialog and runs listener i, so items and
 * listeners must be paired by index.
 */
public class ZZListDialog extends AlertDialog {

    public ZZListDialog(Context context, String title, List<String> items, List<View.OnClickListener> listeners) {
        super(context);
        setTitle(title);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // 16dp in pixels; for example, density 2.0 gives 32px of padding on every side of a row.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        // The loop runs over items, so a shorter listeners list throws IndexOutOfBoundsException
        // while the dialog is built, and extra listeners are never used.
        for (int i = 0; i < items.size(); i++) {
            // The final copy is what each row's anonymous handler captures.
            final View.OnClickListener listener = listeners.get(i);
            TextView item = new TextView(context);
            item.setText(items.get(i));
            item.setTextSize(16);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the listener runs, so it stays closed even if the
                    // listener throws.
                    dismiss();
                    listener.onClick(v);
                }
            });
            list.addView(item);
        }
        setView(list);
    }
}
