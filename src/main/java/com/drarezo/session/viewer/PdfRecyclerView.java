package com.drarezo.session.viewer;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The page list of the PDF pager screen: the pages one under the other.
 */
public class PdfRecyclerView extends RecyclerView {

    public PdfRecyclerView(Context context) {
        this(context, null);
    }

    public PdfRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, VERTICAL, false));
    }
}
