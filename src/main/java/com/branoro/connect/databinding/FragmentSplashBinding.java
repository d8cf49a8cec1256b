/*
 * Wraps the five views of the splash layout. d inflates the layout unattached, adds it to the
 * parent only when asked and passes the root to bind; bind fetches each view by its splash_ id in
 * turn and throws on the first one missing, naming it.
 */
package com.branoro.connect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.branoro.connect.R;

/**
 * Binds fragment_splash: the ad layer (r) with its tap area (s), the skip button (m) with its countdown (n), and the copyright line (p).
 */
public final class FragmentSplashBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Filled from splash_skip_layout.
   */
  @NonNull
  public final LinearLayout m;

  /**
   * Filled from splash_countdown.
   */
  @NonNull
  public final TextView n;

  /**
   * Filled from splash_copyright.
   */
  @NonNull
  public final TextView p;

  /**
   * Filled from splash_ad_layout.
   */
  @NonNull
  public final FrameLayout r;

  /**
   * Filled from splash_ad_link.
   */
  @NonNull
  public final View s;

  private FragmentSplashBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout m, @NonNull TextView n, @NonNull TextView p, @NonNull FrameLayout r, @NonNull View s) {
    this.rootView = rootView;
    this.m = m;
    this.n = n;
    this.p = p;
    this.r = r;
    this.s = s;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * The only inflating factory here; there is no one-argument form, so callers always pass a
   * parent and attachToParent themselves.
   */
  @NonNull
  public static FragmentSplashBinding d(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSplashBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.splash_skip_layout;
      LinearLayout m = (LinearLayout) rootView.findViewById(id);
      if (m == null) {
        break missingId;
      }

      id = R.id.splash_countdown;
      TextView n = (TextView) rootView.findViewById(id);
      if (n == null) {
        break missingId;
      }

      id = R.id.splash_copyright;
      TextView p = (TextView) rootView.findViewById(id);
      if (p == null) {
        break missingId;
      }

      id = R.id.splash_ad_layout;
      FrameLayout r = (FrameLayout) rootView.findViewById(id);
      if (r == null) {
        break missingId;
      }

      id = R.id.splash_ad_link;
      // Any view type is accepted under splash_ad_link, since this cast does not narrow.
      View s = (View) rootView.findViewById(id);
      if (s == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws.
      return new FragmentSplashBinding((FrameLayout) rootView, m, n, p, r, s);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
