/*
 * Wraps an index search-screen layout in an object with typed fields for its LinearLayout root, a
 * ViewPager with its TabLayout, an McSearchView, and a nested binding for an included bottom bar.
 * inflate builds the layout, and bind resolves each child by id. If a child is absent, bind throws
 * with the name of the first missing view.
 */
package com.branoro.connect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.drarezo.widget.McSearchView;
import com.branoro.wrap.R;

public final class PSearchActivityIndexBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final Space divider;

  @NonNull
  public final NestedScrollView extLayout;

  /**
   * Not a View but a binding object built from the bar's root view, so callers reach the bar's own
   * children through it.
   */
  @NonNull
  public final PContactsLayoutBottomSelectedBinding multipleBottomBar;

  @NonNull
  public final ViewPager pager;

  @NonNull
  public final McSearchView searchView;

  @NonNull
  public final TabLayout tabLayout;

  public PSearchActivityIndexBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout container, @NonNull Space divider,
      @NonNull NestedScrollView extLayout,
      @NonNull PContactsLayoutBottomSelectedBinding multipleBottomBar, @NonNull ViewPager pager,
      @NonNull McSearchView searchView, @NonNull TabLayout tabLayout) {
    this.rootView = rootView;
    this.container = container;
    this.divider = divider;
    this.extLayout = extLayout;
    this.multipleBottomBar = multipleBottomBar;
    this.pager = pager;
    this.searchView = searchView;
    this.tabLayout = tabLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PSearchActivityIndexBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PSearchActivityIndexBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false; when attachToParent is true, the addView below does the
    // attaching, and it requires a non-null parent.
    View root = inflater.inflate(com.branoro.connect.R.layout.p_search_activity_index, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PSearchActivityIndexBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // A break leaves id set to the view that was not found, and the code after the block reports
    // it; lookups stop at the first miss.
    missingId: {
      id = R.id.container;
      RelativeLayout container = rootView.findViewById(id);
      if (container == null) {
        break missingId;
      }

      id = com.branoro.connect.R.id.divider;
      Space divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = com.aima.connect.ame.R.id.ext_layout;
      NestedScrollView extLayout = rootView.findViewById(id);
      if (extLayout == null) {
        break missingId;
      }

      id = com.branoro.connect.R.id.multiple_bottom_bar;
      // Found as a plain View because only its presence is checked here; its children are resolved
      // by the nested bind on the next line.
      View multipleBottomBar = rootView.findViewById(id);
      if (multipleBottomBar == null) {
        break missingId;
      }
      // Runs before pager, searchView and tabLayout are looked up, so if this nested bind throws,
      // those later lookups never happen and its exception propagates instead of this method's.
      PContactsLayoutBottomSelectedBinding binding_multipleBottomBar = PContactsLayoutBottomSelectedBinding.bind(multipleBottomBar);

      id = R.id.pager;
      ViewPager pager = rootView.findViewById(id);
      if (pager == null) {
        break missingId;
      }

      id = com.aima.connect.ame.R.id.search_view;
      McSearchView searchView = rootView.findViewById(id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = rootView.findViewById(id);
      if (tabLayout == null) {
        break missingId;
      }

      return new PSearchActivityIndexBinding((LinearLayout) rootView, container, divider, extLayout,
          binding_multipleBottomBar, pager, searchView, tabLayout);
    }
    // Maps the failed id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
