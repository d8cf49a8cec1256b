/*
 * Gives typed access to the views of the p_search_pop_choose_date layout: a LinearLayout root
 * holding a CalendarView, an unlimited CheckBox, arrow and divider images, start and end layouts,
 * and text views for the title, begin and end times, month, cancel and confirm. Both inflate
 * overloads inflate that layout and hand its root to bind, which can also be called on a view
 * inflated elsewhere. bind resolves each child by id exactly once and passes them to the
 * constructor, so callers read final fields instead of calling findViewById again, and the fields
 * never change after construction.
 */
package com.branoro.connect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.haibin.calendarview.CalendarView;
import com.branoro.connect.R;

public final class PSearchPopChooseDateBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final CheckBox unlimitedCheckBox;

  @NonNull
  public final CalendarView datePickerView;

  @NonNull
  public final ImageView arrowLeftImage;

  @NonNull
  public final ImageView arrowRightImage;

  @NonNull
  public final ImageView dividerImage;

  @NonNull
  public final LinearLayout endLayout;

  @NonNull
  public final LinearLayout startLayout;

  @NonNull
  public final TextView beginTimeText;

  @NonNull
  public final TextView cancelLeftText;

  @NonNull
  public final TextView confirmRightText;

  @NonNull
  public final TextView dateMonthText;

  @NonNull
  public final TextView endTimeText;

  @NonNull
  public final TextView titleText;

  /**
   * Stores the views exactly as given and does no checking, so a caller that builds an instance
   * directly, without bind, must supply the matching views itself.
   */
  public PSearchPopChooseDateBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox unlimitedCheckBox, @NonNull CalendarView datePickerView,
      @NonNull ImageView arrowLeftImage, @NonNull ImageView arrowRightImage,
      @NonNull ImageView dividerImage, @NonNull LinearLayout endLayout,
      @NonNull LinearLayout startLayout, @NonNull TextView beginTimeText,
      @NonNull TextView cancelLeftText, @NonNull TextView confirmRightText,
      @NonNull TextView dateMonthText, @NonNull TextView endTimeText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.unlimitedCheckBox = unlimitedCheckBox;
    this.datePickerView = datePickerView;
    this.arrowLeftImage = arrowLeftImage;
    this.arrowRightImage = arrowRightImage;
    this.dividerImage = dividerImage;
    this.endLayout = endLayout;
    this.startLayout = startLayout;
    this.beginTimeText = beginTimeText;
    this.cancelLeftText = cancelLeftText;
    this.confirmRightText = confirmRightText;
    this.dateMonthText = dateMonthText;
    this.endTimeText = endTimeText;
    this.titleText = titleText;
  }

  /**
   * Returns the same LinearLayout that bind received, which is the view a caller adds to a window
   * or parent when it inflated without attaching.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PSearchPopChooseDateBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the inflated root gets no layout params derived from a parent
    // and is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PSearchPopChooseDateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; when parent is non-null, LayoutInflater still uses it to
    // build layout params for root, and any attach is done explicitly below so that root, not
    // parent, is what gets bound.
    View root = inflater.inflate(R.layout.p_search_pop_choose_date, parent, false);
    // Requires a non-null parent when attachToParent is true, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PSearchPopChooseDateBinding bind(@NonNull View rootView) {
    // The first required view that is missing breaks out to the error below.
    int id;
    // Each lookup first stores its id in id, so when a lookup returns null and breaks out of this
    // block, id names exactly that view; for example, if cb_unlimite is found but date_picker_view
    // is absent, id holds R.id.date_picker_view and the remaining lookups never run.
    missingId: {
      id = R.id.cb_unlimite;
      CheckBox unlimitedCheckBox = rootView.findViewById(id);
      if (unlimitedCheckBox == null) {
        break missingId;
      }

      id = R.id.date_picker_view;
      CalendarView datePickerView = rootView.findViewById(id);
      if (datePickerView == null) {
        break missingId;
      }

      id = R.id.im_arrow_left;
      ImageView arrowLeftImage = rootView.findViewById(id);
      if (arrowLeftImage == null) {
        break missingId;
      }

      id = R.id.im_arrow_right;
      ImageView arrowRightImage = rootView.findViewById(id);
      if (arrowRightImage == null) {
        break missingId;
      }

      id = R.id.im_divide;
      ImageView dividerImage = rootView.findViewById(id);
      if (dividerImage == null) {
        break missingId;
      }

      id = R.id.layout_end;
      LinearLayout endLayout = rootView.findViewById(id);
      if (endLayout == null) {
        break missingId;
      }

      id = R.id.layout_start;
      LinearLayout startLayout = rootView.findViewById(id);
      if (startLayout == null) {
        break missingId;
      }

      id = R.id.tv_begin_time;
      TextView beginTimeText = rootView.findViewById(id);
      if (beginTimeText == null) {
        break missingId;
      }

      id = R.id.tv_cancel_left;
      TextView cancelLeftText = rootView.findViewById(id);
      if (cancelLeftText == null) {
        break missingId;
      }

      id = R.id.tv_confirm_right;
      TextView confirmRightText = rootView.findViewById(id);
      if (confirmRightText == null) {
        break missingId;
      }

      id = R.id.tv_date_month;
      TextView dateMonthText = rootView.findViewById(id);
      if (dateMonthText == null) {
        break missingId;
      }

      id = R.id.tv_end_time;
      TextView endTimeText = rootView.findViewById(id);
      if (endTimeText == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      // Reached only when all thirteen children were found; the cast requires the root itself to
      // be a LinearLayout and throws ClassCastException otherwise.
      return new PSearchPopChooseDateBinding((LinearLayout) rootView, unlimitedCheckBox,
          datePickerView, arrowLeftImage, arrowRightImage, dividerImage, endLayout, startLayout,
          beginTimeText, cancelLeftText, confirmRightText, dateMonthText, endTimeText, titleText);
    }
    // getResourceName turns the numeric id into its full resource name, so the message identifies
    // which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
