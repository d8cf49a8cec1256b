/*
 * Binds ChooseWpsSendFragment's list and name views and routes its three buttons (cancel, send,
 * send online) to the fragment's click methods, as ButterKnife's generated binding does.
 */
package com.drarezo.start.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branoro.wrap.R;

/**
 * The constructor finds the views and wires the clicks; unbind undoes both and may be called only
 * once.
 */
public class ChooseWpsSendFragment_ViewBinding implements Unbinder {
  private ChooseWpsSendFragment target;

  /**
   * Kept only so unbind can remove their listeners.
   */
  private View preFormView;
  private View sendView;
  private View sendOnlineView;

  @UiThread
  public ChooseWpsSendFragment_ViewBinding(final ChooseWpsSendFragment target, View source) {
    this.target = target;

    // The recycler id comes from com.branoro.connect.R, the others from com.branoro.wrap.R; a
    // missing or wrongly typed view throws, naming the field.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.recycler, "field 'mRecyclerView'", RecyclerView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    preFormView = Utils.findRequiredView(source, R.id.pre_form, "method 'onClickCancel'");
    // Debouncing drops further clicks on any such listener until the main thread has run again, so
    // a quick double tap calls the method once.
    preFormView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCancel();
      }
    });
    sendView = Utils.findRequiredView(source, R.id.send, "method 'onClickSend'");
    sendView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSend();
      }
    });
    sendOnlineView = Utils.findRequiredView(source, R.id.send_online, "method 'onClickSendOnLine'");
    sendOnlineView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSendOnLine();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChooseWpsSendFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared before the rest so a repeated unbind hits the check above.
    this.target = null;

    // The fragment's fields are nulled too, so it must not touch them after unbind.
    target.mRecyclerView = null;
    target.mName = null;

    // Removing the listeners keeps the views from holding the fragment through these anonymous
    // classes.
    preFormView.setOnClickListener(null);
    preFormView = null;
    sendView.setOnClickListener(null);
    sendView = null;
    sendOnlineView.setOnClickListener(null);
    sendOnlineView = null;
  }
}
