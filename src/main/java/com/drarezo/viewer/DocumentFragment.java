package com.drarezo.viewer;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.common.viewer.DocumentViewCallback;

/**
 * A fragment that shows one document (DocumentFragmentFactory picks the kind). The screen sets
 * itself as listener, waits for onDocumentViewCreated, then calls open.
 */
public abstract class DocumentFragment extends Fragment {
    @Nullable
    private DocumentViewCallback listener;

    public void setDocumentLoadListener(@Nullable DocumentViewCallback listener) {
        this.listener = listener;
        View view = getView();
        if (listener != null && view != null) {
            listener.onDocumentViewCreated(view);
        }
    }

    @Nullable
    public DocumentViewCallback getDocumentLoadListener() {
        return listener;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (listener != null) {
            listener.onDocumentViewCreated(view);
        }
    }

    /**
     * Shows the document at path; password for a protected one (null when none was asked);
     * type its extension (or null: the path's).
     */
    public abstract void open(String path, @Nullable String password, @Nullable String type);
}
