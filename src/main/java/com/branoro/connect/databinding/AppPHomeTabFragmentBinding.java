/*
 * Gives typed access to the seven views of the home tab layout. bind looks them up one by one
 * inside the labelled block missingId; the first lookup that returns null breaks out with id still
 * set to that view's id, and the code after the block turns it into a resource name for the
 * exception, so the constructor is reached only when all seven were found. Both inflate forms end
 * by calling bind.
 */
package com.branoro.connect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import com.drarezo.widget.McViewPager;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.branoro.connect.R;

/**
 * Binds app_p_home_tab_fragment: the toolbar with its title bar (avatar, title, connection state), the tab pager and the bottom navigation.
 */
public final class AppPHomeTabFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final RelativeLayout titleBar;

  @NonNull
  public final ImageView avatar;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView state;

  @NonNull
  public final McViewPager viewpager;

  @NonNull
  public final BottomNavigationView bottomNavigationView;

  /**
   * Private and only stores references; all checking happens in bind.
   */
  private AppPHomeTabFragmentBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar, @NonNull RelativeLayout titleBar, @NonNull ImageView avatar, @NonNull TextView title, @NonNull TextView state, @NonNull McViewPager viewpager, @NonNull BottomNavigationView bottomNavigationView) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.titleBar = titleBar;
    this.avatar = avatar;
    this.title = title;
    this.state = state;
    this.viewpager = viewpager;
    this.bottomNavigationView = bottomNavigationView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppPHomeTabFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root is inflated standalone and gets no layout params from one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppPHomeTabFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.app_p_home_tab_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppPHomeTabFragmentBinding bind(@NonNull View rootView) {
    // Declared before the block so the last id tried is still in scope after a break.
    int id;
    missingId: {
      // The lookup order decides which id is reported: if title and state are both missing, the
      // message names title.
      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.title_bar;
      RelativeLayout titleBar = (RelativeLayout) rootView.findViewById(id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.avatar;
      ImageView avatar = (ImageView) rootView.findViewById(id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.state;
      TextView state = (TextView) rootView.findViewById(id);
      if (state == null) {
        break missingId;
      }

      id = R.id.viewpager;
      // The view found must be a McViewPager; a view of another type under this id throws
      // ClassCastException instead of the missing-view error.
      McViewPager viewpager = (McViewPager) rootView.findViewById(id);
      if (viewpager == null) {
        break missingId;
      }

      id = R.id.bottom_navigation_view;
      BottomNavigationView bottomNavigationView = (BottomNavigationView) rootView.findViewById(id);
      if (bottomNavigationView == null) {
        break missingId;
      }

      // The root itself must be a LinearLayout, or this cast throws.
      return new AppPHomeTabFragmentBinding((LinearLayout) rootView, toolbar, titleBar, avatar, title, state, viewpager, bottomNavigationView);
    }
    // getResourceName gives the package:type/entry form, so a missing state view reads as
    // com.branoro.connect:id/state.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
