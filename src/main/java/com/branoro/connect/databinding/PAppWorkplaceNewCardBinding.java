/*
 * Binds the inflated p_app_workplace_new_card layout to typed fields: d inflates it and hands the
 * root to bind, which finds twelve children by id in a fixed order and builds the binding only
 * when all of them are present. The first id that comes back null ends the lookup and raises a
 * NullPointerException naming that id's resource name. All fields are final and set once by the
 * private constructor, so an instance can only come from d or bind.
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
import androidx.viewbinding.ViewBinding;
import com.drarezo.app.widget.WorkplaceTabLayout;
import com.drarezo.widget.McViewPager;

import com.branoro.connect.R;

/**
 * Binds p_app_workplace_new_card: the tag bar (m) with its tabs (s) and edit button (q), the dividers (p, t), the tag pager (A), the error/empty panel (u) with its image (w), message (y), add-tag (o) and retry (v) buttons, and the loading/retry text (r).
 */
public final class PAppWorkplaceNewCardBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final McViewPager A;

  @NonNull
  public final RelativeLayout m;

  @NonNull
  public final TextView o;

  @NonNull
  public final View p;

  @NonNull
  public final ImageView q;

  @NonNull
  public final TextView r;

  @NonNull
  public final WorkplaceTabLayout s;

  @NonNull
  public final View t;

  @NonNull
  public final LinearLayout u;

  @NonNull
  public final TextView v;

  @NonNull
  public final ImageView w;

  @NonNull
  public final TextView y;

  private PAppWorkplaceNewCardBinding(@NonNull RelativeLayout rootView, @NonNull McViewPager A, @NonNull RelativeLayout m, @NonNull TextView o, @NonNull View p, @NonNull ImageView q, @NonNull TextView r, @NonNull WorkplaceTabLayout s, @NonNull View t, @NonNull LinearLayout u, @NonNull TextView v, @NonNull ImageView w, @NonNull TextView y) {
    this.rootView = rootView;
    this.A = A;
    this.m = m;
    this.o = o;
    this.p = p;
    this.q = q;
    this.r = r;
    this.s = s;
    this.t = t;
    this.u = u;
    this.v = v;
    this.w = w;
    this.y = y;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without attaching so the layout's own root comes back, then adds it to parent by hand
   * when attachToParent is true; that case needs a non-null parent.
   */
  @NonNull
  public static PAppWorkplaceNewCardBinding d(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.p_app_workplace_new_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PAppWorkplaceNewCardBinding bind(@NonNull View rootView) {
    // Set before each lookup so that, after a break, it holds the id that was not found: with
    // workplace_tabs missing, the six lookups before it succeed, s is null, the message names
    // workplace_tabs, and the later ids are never searched.
    int id;
    missingId: {
      id = R.id.viewpager;
      // Each explicit cast runs before its null check, so a view of another type under the id
      // throws ClassCastException, while a missing view casts as null and reaches the break.
      McViewPager A = (McViewPager) rootView.findViewById(id);
      if (A == null) {
        break missingId;
      }

      id = R.id.tab_relative;
      RelativeLayout m = (RelativeLayout) rootView.findViewById(id);
      if (m == null) {
        break missingId;
      }

      id = R.id.workplace_add_tag;
      TextView o = (TextView) rootView.findViewById(id);
      if (o == null) {
        break missingId;
      }

      id = R.id.workplace_tabs_divider;
      View p = (View) rootView.findViewById(id);
      if (p == null) {
        break missingId;
      }

      id = R.id.workplace_edit_tags;
      ImageView q = (ImageView) rootView.findViewById(id);
      if (q == null) {
        break missingId;
      }

      id = R.id.workplace_loading;
      TextView r = (TextView) rootView.findViewById(id);
      if (r == null) {
        break missingId;
      }

      id = R.id.workplace_tabs;
      WorkplaceTabLayout s = (WorkplaceTabLayout) rootView.findViewById(id);
      if (s == null) {
        break missingId;
      }

      id = R.id.workplace_edit_mark;
      View t = (View) rootView.findViewById(id);
      if (t == null) {
        break missingId;
      }

      id = R.id.workplace_state_panel;
      LinearLayout u = (LinearLayout) rootView.findViewById(id);
      if (u == null) {
        break missingId;
      }

      id = R.id.workplace_retry;
      TextView v = (TextView) rootView.findViewById(id);
      if (v == null) {
        break missingId;
      }

      id = R.id.workplace_state_image;
      ImageView w = (ImageView) rootView.findViewById(id);
      if (w == null) {
        break missingId;
      }

      id = R.id.workplace_state_message;
      TextView y = (TextView) rootView.findViewById(id);
      if (y == null) {
        break missingId;
      }

      // The root itself is cast to RelativeLayout only here, after all twelve children are found.
      return new PAppWorkplaceNewCardBinding((RelativeLayout) rootView, A, m, o, p, q, r, s, t, u, v, w, y);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message names
    // the id rather than showing a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
