/*
 * Wraps the map screen layout in a typed holder. inflate builds the view tree and hands its root
 * to bind, which finds the POI list container, the point list, the map view and the search box by
 * id. bind either returns a holder whose final fields are all set or throws, so a caller never
 * sees a partial binding. getRoot gives back the same root that bind received.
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

import com.aima.connect.ame.R;
import com.drarezo.location.McMapView;
import com.drarezo.widget.McSearchView;

public final class PSessionActivityMapBinding implements ViewBinding {
  /**
   * The root of the inflated tree. bind casts it to LinearLayout, so a layout whose root is
   * another type fails with ClassCastException.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout layPoiList;

  @NonNull
  public final RecyclerView listMapPoint;

  @NonNull
  public final McMapView map;

  @NonNull
  public final McSearchView searchPosition;

  public PSessionActivityMapBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layPoiList, @NonNull RecyclerView listMapPoint,
      @NonNull McMapView map, @NonNull McSearchView searchPosition) {
    this.rootView = rootView;
    this.layPoiList = layPoiList;
    this.listMapPoint = listMapPoint;
    this.map = map;
    this.searchPosition = searchPosition;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PSessionActivityMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can give the root layout params that suit it, while
    // attaching is left to the flag below. A true flag with a null parent fails with
    // NullPointerException at addView.
    View root = inflater.inflate(com.branoro.connect.R.layout.p_session_activity_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PSessionActivityMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PSessionActivityMapBinding bind(@NonNull View rootView) {
    // Keeps the id of the view being looked up so a missing one can be reported.
    int id;
    missingId: {
      id = R.id.layPoiList;
      LinearLayout layPoiList = rootView.findViewById(id);
      if (layPoiList == null) {
        break missingId;
      }

      id = R.id.listMapPoint;
      RecyclerView listMapPoint = rootView.findViewById(id);
      if (listMapPoint == null) {
        break missingId;
      }

      id = R.id.map;
      McMapView map = rootView.findViewById(id);
      if (map == null) {
        break missingId;
      }

      id = R.id.searchPosition;
      McSearchView searchPosition = rootView.findViewById(id);
      if (searchPosition == null) {
        break missingId;
      }

      return new PSessionActivityMapBinding((LinearLayout) rootView, layPoiList, listMapPoint, map,
          searchPosition);
    }
    // Reached only through a break, so id holds the first lookup that failed. With no map view,
    // for example, id is R.id.map and the message ends with its full name in the form
    // package:id/map.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
