/*
 * Renders a PDF file into a vertical list of page images with the platform PdfRenderer. open first
 * releases any earlier document, then opens the file read-only, installs a page adapter, and
 * reports the page count and page 1. A scroll listener then reports the first visible page each
 * time it changes. The renderer and its descriptor are shared by open, the adapter and the scroll
 * listener. close releases them together, both on reopen and when the view is destroyed.
 */
package com.drarezo.viewer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.session.viewer.PdfRecyclerView;

import java.io.File;
import java.io.IOException;

import app.common.viewer.DocumentViewCallback;

/**
 * Shows a PDF with the platform's PdfRenderer: one page under the other, each drawn when it
 * scrolls into view, and the page shown reported to the screen.
 */
public class PdfFragment extends DocumentFragment {
    private PdfRecyclerView recyclerView;
    @Nullable
    private PdfRenderer renderer;
    @Nullable
    private ParcelFileDescriptor descriptor;
    /**
     * The last page number reported from scrolling (1-based), so that repeated scroll events on
     * one page send nothing new; it is 0 until a scroll reports a page.
     */
    private int lastPage;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        recyclerView = new PdfRecyclerView(inflater.getContext());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // findFirstVisibleItemPosition gives -1 when no item is visible. Adding 1 turns
                // that into 0, which page > 0 filters out, and turns 0-based positions into
                // 1-based page numbers.
                int page = ((LinearLayoutManager) view.getLayoutManager()).findFirstVisibleItemPosition() + 1;
                DocumentViewCallback listener = getDocumentLoadListener();
                if (renderer != null && page > 0 && page != lastPage && listener != null) {
                    lastPage = page;
                    listener.onPageChange(page, renderer.getPageCount());
                }
            }
        });
        return recyclerView;
    }

    @Override
    public void open(String path, @Nullable String password, @Nullable String type) {
        DocumentViewCallback listener = getDocumentLoadListener();
        // A document already open is released first, so reopening in the same fragment frees the
        // earlier renderer and descriptor.
        close();
        try {
            descriptor = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
        } catch (SecurityException e) {
            // a password-protected PDF, which PdfRenderer can't open
            close();
            if (listener != null) {
                listener.onWrongPassword();
            }
            return;
        } catch (IOException | RuntimeException e) {
            close();
            if (listener != null) {
                listener.onError(new File(path), password, e);
            }
            return;
        }
        // A new adapter makes the list read the new page count and bind its pages again.
        recyclerView.setAdapter(new PageAdapter());
        if (listener != null) {
            listener.onDocumentLoaded(renderer.getPageCount());
            listener.onPageChange(1, renderer.getPageCount());
        }
    }

    /**
     * The renderer is closed before the descriptor it reads from. Either field may be null, and
     * both end up null even when a close throws, so a second close does nothing.
     */
    private void close() {
        try {
            if (renderer != null) {
                renderer.close();
            }
            if (descriptor != null) {
                descriptor.close();
            }
        } catch (IOException ignored) {
        }
        renderer = null;
        descriptor = null;
    }

    @Override
    public void onDestroyView() {
        // Releasing the document here ties it to the view's lifetime. After this, the adapter sees
        // a null renderer and draws nothing.
        close();
        super.onDestroyView();
    }

    private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            image.setAdjustViewBounds(true);
            image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(image) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (renderer == null) {
                return;
            }
            // The width is at least 1, so a list not yet measured still gives a valid bitmap size.
            int width = Math.max(recyclerView.getWidth(), 1);
            // A PdfRenderer allows only one open page at a time, and the lock keeps each openPage
            // paired with its close.
            synchronized (PdfFragment.this) {
                PdfRenderer.Page page = renderer.openPage(position);
                // The height keeps the page's aspect ratio at the list's width: a 595×842 page at
                // width 1080 gives 1080*842/595 = 1528 px, using integer division.
                int height = Math.max(1, width * page.getHeight() / Math.max(page.getWidth(), 1));
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // A page may leave its background transparent, so a white fill makes it read as
                // paper.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                page.close();
                ((ImageView) holder.itemView).setImageBitmap(bitmap);
            }
        }

        @Override
        public int getItemCount() {
            return renderer == null ? 0 : renderer.getPageCount();
        }
    }
}
