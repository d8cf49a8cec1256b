/*
 * Wraps the language picker layout's three views. Only the three-argument inflate exists, and bind
 * fetches all three before testing any of them, so one combined check decides whether the binding
 * is built.
 */
package com.branoro.connect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.branoro.connect.R;

/**
 * Binds fragment_multi_language_lay: the title (tvTitle), the language list (rvLanguageList) and
 * the cancel button (tvCancel).
 */
public final class FragmentMultiLanguageLayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final RecyclerView rvLanguageList;

  @NonNull
  public final TextView tvCancel;

  private FragmentMultiLanguageLayBinding(@NonNull LinearLayout rootView, @NonNull TextView tvTitle,
      @NonNull RecyclerView rvLanguageList, @NonNull TextView tvCancel) {
    this.rootView = rootView;
    this.tvTitle = tvTitle;
    this.rvLanguageList = rvLanguageList;
    this.tvCancel = tvCancel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMultiLanguageLayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, supplies the root's layout params even though the root is attached
    // only on request.
    View root = inflater.inflate(R.layout.fragment_multi_language_lay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMultiLanguageLayBinding bind(@NonNull View rootView) {
    // findViewById infers the target type from the variable, so no casts are written; a view of
    // the wrong type still fails with ClassCastException.
    TextView tvTitle = rootView.findViewById(R.id.tv_title);
    RecyclerView rvLanguageList = rootView.findViewById(R.id.rv_language_list);
    TextView tvCancel = rootView.findViewById(R.id.tv_cancel);
    // A single null is enough to throw, and the message names the layout but not which of the
    // three ids was absent.
    if (tvTitle == null || rvLanguageList == null || tvCancel == null) {
      throw new NullPointerException("Missing required view in fragment_multi_language_lay");
    }
    return new FragmentMultiLanguageLayBinding((LinearLayout) rootView, tvTitle, rvLanguageList, tvCancel);
  }
}
