/*
 * Binds p_contacts_fragment_organization: inflate creates the layout and passes its root to bind,
 * which looks up recycler_view and then search_layout and throws a NullPointerException naming the
 * first one not found. The root must be a LinearLayout, since bind casts it to one after both
 * lookups succeed.
 */
package com.branoro.connect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.branoro.connect.R;

/**
 * Binds the organisation list layout: a LinearLayout root with the search entry (searchLayout)
 * above the list (recyclerView).
 */
public final class PContactsFragmentOrganizationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final View searchLayout;

  private PContactsFragmentOrganizationBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull View searchLayout) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.searchLayout = searchLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PContactsFragmentOrganizationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the layout's root, not parent, is returned; it is added by hand only
    // when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.p_contacts_fragment_organization, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PContactsFragmentOrganizationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.recycler_view;
      RecyclerView recyclerView = (RecyclerView) rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.search_layout;
      // No cast here: search_layout is kept as a plain View, so any view type under that id is
      // accepted.
      View searchLayout = rootView.findViewById(id);
      if (searchLayout == null) {
        break missingId;
      }

      return new PContactsFragmentOrganizationBinding((LinearLayout) rootView, recyclerView, searchLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
