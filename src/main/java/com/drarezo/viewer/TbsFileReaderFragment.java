/*
 * Opens a document in the TBS reader inside a frame that this fragment creates. It then reports to
 * the screen either a one-page load or an error that carries the reader's result code.
 */
package com.drarezo.viewer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarezo.util.FileUtils;
import com.tencent.tbs.reader.TbsFileInterfaceImpl;

import java.io.File;

import app.common.viewer.DocumentViewCallback;

/**
 * Shows an office or text document with the TBS reader engine, inside this fragment's frame.
 */
public class TbsFileReaderFragment extends DocumentFragment {
    private FrameLayout container;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        container = new FrameLayout(inflater.getContext());
        return container;
    }

    @Override
    public void open(String path, @Nullable String password, @Nullable String type) {
        DocumentViewCallback listener = getDocumentLoadListener();
        // The extension handed to the reader is the given type when that is non-empty; otherwise
        // it comes from the path.
        String ext = type != null && !type.isEmpty() ? type : FileUtils.getFileExtension(path);
        // container is only set in onCreateView, so open needs the view to exist, and
        // requireContext throws when the fragment is detached.
        int result = TbsFileInterfaceImpl.openFileReader(requireContext(), path, ext, container);
        if (listener == null) {
            return;
        }
        if (result == TbsFileInterfaceImpl.OPEN_OK) {
            // The reader gives no page count here, so the document is reported as a single page.
            listener.onDocumentLoaded(1);
        } else {
            // Any result other than OPEN_OK becomes a FileNotSupportException whose message
            // carries the extension and the result code.
            listener.onError(new File(path), password, new FileNotSupportException("the reader can't open " + ext + " (" + result + ")"));
        }
    }
}
