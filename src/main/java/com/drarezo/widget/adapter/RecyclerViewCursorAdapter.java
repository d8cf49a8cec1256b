/*
 * Binds RecyclerView rows from a Cursor that the adapter owns. It counts and binds only while the
 * cursor is non-null and open, moving it to the row before calling the subclass's cursor-based
 * bind. Stable ids are turned on, so getItemId reads the id column and falls back to the position.
 * swapCursor replaces the cursor and closes the previous one.
 */
package com.drarezo.widget.adapter;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A RecyclerView adapter over the rows of a Cursor: each row is bound with the cursor moved to
 * it. Item ids come from the column getIdColumnName() names, when the cursor has it.
 */
public abstract class RecyclerViewCursorAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private Cursor cursor;

    public RecyclerViewCursorAdapter(Cursor cursor) {
        this.cursor = cursor;
        // Set in the constructor because RecyclerView refuses to change this once the adapter has
        // observers.
        setHasStableIds(true);
    }

    public abstract void onBindViewHolder(@NonNull VH holder, @NonNull Cursor cursor);

    public void onBindViewHolder(@NonNull VH holder, @NonNull Cursor cursor, @NonNull List<Object> payloads) {
        onBindViewHolder(holder, cursor);
    }

    @Override
    public final void onBindViewHolder(@NonNull VH holder, int position) {
        // When the move fails, the holder is left as it was, still showing whatever it last bound.
        if (isDataValid(cursor) && cursor.moveToPosition(position)) {
            onBindViewHolder(holder, cursor);
        }
    }

    @Override
    public final void onBindViewHolder(@NonNull VH holder, int position, @NonNull List<Object> payloads) {
        if (isDataValid(cursor) && cursor.moveToPosition(position)) {
            onBindViewHolder(holder, cursor, payloads);
        }
    }

    public Cursor getCursor() {
        return cursor;
    }

    public boolean isDataValid(Cursor cursor) {
        return cursor != null && !cursor.isClosed();
    }

    public String getIdColumnName() {
        return "_id";
    }

    @Override
    public int getItemCount() {
        return isDataValid(cursor) ? cursor.getCount() : 0;
    }

    @Override
    public long getItemId(int position) {
        if (isDataValid(cursor) && cursor.moveToPosition(position)) {
            int column = cursor.getColumnIndex(getIdColumnName());
            if (column >= 0) {
                return cursor.getLong(column);
            }
        }
        // Fallback when the cursor is closed or lacks the id column: for example, row 3 gets id 3.
        return position;
    }

    /** Shows a new cursor and closes the old one. */
    public void swapCursor(Cursor newCursor) {
        if (newCursor == cursor) {
            // Swapping in the same cursor returns early, so the cursor on screen is not closed.
            return;
        }
        Cursor old = cursor;
        cursor = newCursor;
        // The field already holds the new cursor when observers are told, so the rebind reads it;
        // the old cursor is closed last.
        notifyDataSetChanged();
        if (old != null) {
            old.close();
        }
    }
}
