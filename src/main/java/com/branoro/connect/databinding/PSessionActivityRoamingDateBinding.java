/*
 * Binds the roaming date picker screen. inflate creates the layout, and bind finds the calendar
 * picker and the day-name header row by id and wraps both with the LinearLayout root. bind fails
 * fast with an exception naming the first missing id, so a returned holder always has both views.
 */
package com.branoro.connect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.branoro.connect.R;
import com.squareup.timessquare.CalendarPickerView;

public final class PSessionActivityRoamingDateBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final CalendarPickerView datePickerView;

  @NonNull
  public final LinearLayout dayNamesHeaderRow;

  public PSessionActivityRoamingDateBinding(@NonNull LinearLayout rootView,
      @NonNull CalendarPickerView datePickerView, @NonNull LinearLayout dayNamesHeaderRow) {
    this.rootView = rootView;
    this.datePickerView = datePickerView;
    this.dayNamesHeaderRow = dayNamesHeaderRow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PSessionActivityRoamingDateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that the returned view is the layout root itself, which is the view
    // bind must receive; the flag then decides whether it is attached.
    View root = inflater.inflate(R.layout.p_session_activity_roaming_date, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PSessionActivityRoamingDateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PSessionActivityRoamingDateBinding bind(@NonNull View rootView) {
    // Keeps the id of the view being looked up so a missing one can be reported.
    int id;
    missingId: {
      id = R.id.date_picker_view;
      CalendarPickerView datePickerView = rootView.findViewById(id);
      if (datePickerView == null) {
        break missingId;
      }

      id = R.id.day_names_header_row;
      LinearLayout dayNamesHeaderRow = rootView.findViewById(id);
      if (dayNamesHeaderRow == null) {
        break missingId;
      }

      // The picker is searched before the header row, so when both are absent the message names
      // only the picker. The cast here also needs a LinearLayout root.
      return new PSessionActivityRoamingDateBinding((LinearLayout) rootView, datePickerView,
          dayNamesHeaderRow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
