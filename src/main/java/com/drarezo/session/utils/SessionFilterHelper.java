/*
 * Shows a drop-down popup under an anchor view that lets the user pick one of four session
 * filters, and reports the pick through Callback. showView builds the popup and dims the session
 * container and bottom navigation while it is open. It also hands the option views to a
 * FilterListener, which maps each option TextView to a SessionFilterType and a title string.
 * Picking an option marks it selected, rewrites the title TextView, calls onSelected and dismisses
 * the popup. The dismiss listener then clears the dimming and calls onDismiss.
 */
package com.drarezo.session.utils;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.drarezo.im.api.type.SessionFilterType;
import com.branoro.connect.R;

import app.common.bundle.BundleHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话过滤器
 */
public class SessionFilterHelper {

  /**
   * The BundleHelper call runs before the activity check, so it happens even when no popup is
   * shown; the activity's decor view must contain container_session, bottom_navigation and
   * tv_msg_only, because their results are used without null checks.
   */
  public static void showView(@Nullable FragmentActivity activity, @NonNull View anchor,
      @Nullable Callback checkedChangeListener, SessionFilterType filterType) {
    BundleHelper.openWithBundle("message_click_messageFilter", null);
    if (activity == null || activity.isFinishing()) {
      return;
    }
    View popupView = LayoutInflater.from(activity).inflate(R.layout.p_session_filter_layout, null);
    PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.WRAP_CONTENT);
    popupView.setFocusable(true);
    popupView.setFocusableInTouchMode(true);

    View root = activity.getWindow().getDecorView();
    FrameLayout container = root.findViewById(R.id.container_session);
    BottomNavigationView bottomTab = root.findViewById(com.branoro.wrap.R.id.bottom_navigation);
    TextView tvTitle = root.findViewById(R.id.tv_msg_only);
    container.setForeground(ContextCompat.getDrawable(activity, R.color.p_session_fiter_mask));
    bottomTab.setForeground(ContextCompat.getDrawable(activity, R.color.p_session_fiter_mask));
    // The listener is not kept in a variable; it stays reachable because its constructor registers
    // it as the click listener of every option view.
    new FilterListener(popupView, checkedChangeListener,
        popupWindow, tvTitle, filterType);
    // Runs for every dismissal, including the one onClick triggers after a pick, so onDismiss
    // always follows onSelected.
    popupWindow.setOnDismissListener(() -> {
      if (checkedChangeListener != null) {
        checkedChangeListener.onDismiss();
      }
      container.setForeground(null);
      bottomTab.setForeground(null);
    });
    // 设置点击窗口外边窗口消失
    popupWindow.setFocusable(true);
    // A background drawable together with outside-touchable lets a tap outside the popup dismiss
    // it.
    popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
    popupWindow.setOutsideTouchable(true);
    popupWindow.setAnimationStyle(R.style.SessionCategoryPopupMenu);
    popupWindow.showAsDropDown(anchor, 0, 0);
  }

  public interface Callback {

    /**
     * Called when a filter is selected.
     */
    void onSelected(SessionFilterType filterType);

    void onDismiss();
  }

  /**
   * Holds the four options in a fixed order and keeps exactly one of them selected after a click.
   */
  public static class FilterListener implements View.OnClickListener {

    public Callback callback;
    public List<FilterType> list;
    public PopupWindow popupWindow;
    public TextView titleTV;

    public FilterListener(@NonNull View view, @Nullable Callback callback,
        PopupWindow popupWindow, TextView titleTV, SessionFilterType filterType) {
      this.callback = callback;
      this.popupWindow = popupWindow;
      this.titleTV = titleTV;
      // The add order fixes the indexes 0 to 3 that setSelectedState relies on: ALL, UNREAD,
      // GROUP, SERVICE_NO.
      list = new ArrayList<>(4);
      list.add(new FilterType(view.findViewById(R.id.session_filter_all), SessionFilterType.ALL,
          R.string.mc_home_message));
      list.add(
          new FilterType(view.findViewById(R.id.session_filter_unread), SessionFilterType.UNREAD,
              R.string.session_filter_unread));
      list.add(new FilterType(view.findViewById(R.id.session_filter_group), SessionFilterType.GROUP,
          R.string.session_filter_group));
      list.add(
          new FilterType(view.findViewById(R.id.session_filter_service_no), SessionFilterType.SERVICE_NO,
              R.string.session_filter_service_no));
      for (FilterType type : list) {
        type.tv.setOnClickListener(this);
      }

      setSelectedState(filterType);
    }

    /**
     * Only sets one option to selected and never clears the others; any enum value outside the
     * four listed falls back to ALL at index 0.
     */
    private void setSelectedState(SessionFilterType filterType) {
      switch (filterType) {
        case ALL:
          list.get(0).tv.setSelected(true);
          break;
        case UNREAD:
          list.get(1).tv.setSelected(true);
          break;
        case GROUP:
          list.get(2).tv.setSelected(true);
          break;
        case SERVICE_NO:
          list.get(3).tv.setSelected(true);
          break;
        default:
          list.get(0).tv.setSelected(true);
      }
    }

    /**
     * Matches the clicked view by id; if no option matches, every option is deselected and the
     * callback receives null.
     */
    @Override
    public void onClick(View v) {
      SessionFilterType filterType = null;
      for (FilterType filter : list) {
        if (v.getId() == filter.tv.getId()) {
          filter.tv.setSelected(true);
          filterType = filter.type;
          titleTV.setText(filter.titleId);
        } else {
          filter.tv.setSelected(false);
        }
      }
      if (callback != null) {
        callback.onSelected(filterType);
      }
      if (popupWindow != null) {
        popupWindow.dismiss();
      }
    }
  }

  /**
   * Pairs an option view with the filter it stands for and the string resource shown as the title
   * once it is chosen.
   */
  public static class FilterType {

    public FilterType(TextView tv, SessionFilterType type, int titleId) {
      this.tv = tv;
      this.type = type;
      this.titleId = titleId;
    }

    public TextView tv;
    public SessionFilterType type;
    public int titleId;
  }

}
