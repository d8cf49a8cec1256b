/*
 * Binds the PDF pager screen. inflate builds the layout, and bind pulls out the document title
 * text and the page recycler by id and returns them with the FrameLayout root in one object with
 * final fields. The two lookups are the only checks, and bind either returns a filled holder or
 * throws.
 */
package com.branoro.connect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aima.connect.ame.R;
import com.drarezo.session.viewer.PdfRecyclerView;

public final class PSessionActivityPdfPagerBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final TextView documentTitle;

  @NonNull
  public final PdfRecyclerView pdfRecycler;

  public PSessionActivityPdfPagerBinding(@NonNull FrameLayout rootView,
      @NonNull TextView documentTitle, @NonNull PdfRecyclerView pdfRecycler) {
    this.rootView = rootView;
    this.documentTitle = documentTitle;
    this.pdfRecycler = pdfRecycler;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PSessionActivityPdfPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a null parent, as in the one-argument inflate, the root gets no layout params from a
    // parent and is returned unattached.
    View root = inflater.inflate(com.branoro.connect.R.layout.p_session_activity_pdf_pager, parent,
        false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PSessionActivityPdfPagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PSessionActivityPdfPagerBinding bind(@NonNull View rootView) {
    // Keeps the id of the view being looked up so a missing one can be reported.
    int id;
    missingId: {
      id = R.id.document_title;
      TextView documentTitle = rootView.findViewById(id);
      if (documentTitle == null) {
        break missingId;
      }

      id = com.branoro.wrap.R.id.recycle_view;
      PdfRecyclerView pdfRecycler = rootView.findViewById(id);
      if (pdfRecycler == null) {
        break missingId;
      }

      return new PSessionActivityPdfPagerBinding((FrameLayout) rootView, documentTitle,
          pdfRecycler);
    }
    // id still holds the lookup that failed. For a missing recycler it is the recycle_view id, and
    // the exception message carries its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
