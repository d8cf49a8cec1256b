/*
 * Binds the p_search_recycler_item_category_footer layout: a LinearLayout root containing a
 * description text, an icon and an arrow image, a ConstraintLayout for the more row, a
 * LinearLayout with a tips text, and a divider view. inflate inflates the layout and defers to
 * bind, which looks up the seven children once in a fixed order and builds the binding from them.
 * The fields are final, so the binding stays tied to the views found when bind ran.
 */
package com.branoro.connect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.branoro.wrap.R;

public final class PSearchRecyclerItemCategoryFooterBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final AppCompatImageView iconImage;

  @NonNull
  public final AppCompatImageView arrowImage;

  @NonNull
  public final ConstraintLayout moreLayout;

  @NonNull
  public final LinearLayout tipsLayout;

  @NonNull
  public final TextView tipsText;

  @NonNull
  public final View dividerView;

  public PSearchRecyclerItemCategoryFooterBinding(@NonNull LinearLayout rootView,
      @NonNull TextView descriptionText, @NonNull AppCompatImageView iconImage,
      @NonNull AppCompatImageView arrowImage, @NonNull ConstraintLayout moreLayout,
      @NonNull LinearLayout tipsLayout, @NonNull TextView tipsText, @NonNull View dividerView) {
    this.rootView = rootView;
    this.descriptionText = descriptionText;
    this.iconImage = iconImage;
    this.arrowImage = arrowImage;
    this.moreLayout = moreLayout;
    this.tipsLayout = tipsLayout;
    this.tipsText = tipsText;
    this.dividerView = dividerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PSearchRecyclerItemCategoryFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PSearchRecyclerItemCategoryFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching; parent only provides layout params, and attachToParent true
    // requires parent to be non-null for the addView below.
    View root = inflater.inflate(com.branoro.connect.R.layout.p_search_recycler_item_category_footer,
        parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PSearchRecyclerItemCategoryFooterBinding bind(@NonNull View rootView) {
    // The first required view that is missing breaks out to the error below.
    int id;
    // id always holds the id of the lookup in progress; a null result breaks out of this block,
    // the throw below reports that id, and the lookups after it are skipped.
    missingId: {
      id = R.id.description;
      TextView descriptionText = rootView.findViewById(id);
      if (descriptionText == null) {
        break missingId;
      }

      // The icon id is taken from butterknife.R and the later ids from com.branoro.connect.R; only
      // the integer value matters to findViewById, so it must match the id set on the view in the
      // layout.
      id = butterknife.R.id.icon;
      AppCompatImageView iconImage = rootView.findViewById(id);
      if (iconImage == null) {
        break missingId;
      }

      id = com.branoro.connect.R.id.iv_arrow;
      AppCompatImageView arrowImage = rootView.findViewById(id);
      if (arrowImage == null) {
        break missingId;
      }

      id = com.branoro.connect.R.id.layout_footer_more;
      ConstraintLayout moreLayout = rootView.findViewById(id);
      if (moreLayout == null) {
        break missingId;
      }

      id = com.branoro.connect.R.id.layout_footer_tips;
      LinearLayout tipsLayout = rootView.findViewById(id);
      if (tipsLayout == null) {
        break missingId;
      }

      id = com.branoro.connect.R.id.tv_tips;
      TextView tipsText = rootView.findViewById(id);
      if (tipsText == null) {
        break missingId;
      }

      id = com.branoro.connect.R.id.view_divider;
      // dividerView is looked up as a plain View, so a view of any type with this id satisfies the
      // check.
      View dividerView = rootView.findViewById(id);
      if (dividerView == null) {
        break missingId;
      }

      // The root cast to LinearLayout runs only after all seven lookups succeed and throws
      // ClassCastException if the root is another type.
      return new PSearchRecyclerItemCategoryFooterBinding((LinearLayout) rootView, descriptionText,
          iconImage, arrowImage, moreLayout, tipsLayout, tipsText, dividerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
