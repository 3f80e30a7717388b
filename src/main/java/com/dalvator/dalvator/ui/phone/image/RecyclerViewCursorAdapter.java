package com.dalvator.dalvator.ui.phone.image;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView adapter with one item per cursor row. Subclasses bind from the cursor already moved
 * to the item's row. A null cursor gives no items.
 */
public abstract class RecyclerViewCursorAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final Cursor mCursor;

    /**
     * flags are CursorAdapter's. Its FLAG_REGISTER_CONTENT_OBSERVER (2) alone only reports content
     * changes to an onContentChanged override; no subclass has one, so no observer is kept here.
     */
    public RecyclerViewCursorAdapter(Context context, Cursor cursor, int flags) {
        mCursor = cursor;
    }

    public abstract void onBindViewHolder(VH holder, Cursor cursor);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        mCursor.moveToPosition(position);
        onBindViewHolder(holder, mCursor);
    }

    @Override
    public int getItemCount() {
        return mCursor == null ? 0 : mCursor.getCount();
    }
}
