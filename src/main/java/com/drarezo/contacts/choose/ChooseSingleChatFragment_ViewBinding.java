/*
 * Fills the fragment's list and search-view fields from the inflated layout, looking each up by
 * resource id, and clears them on unbind. The constructor does the binding.
 */
package com.drarezo.contacts.choose;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.drarezo.widget.McSearchView;
import com.branoro.connect.R;

public class ChooseSingleChatFragment_ViewBinding implements Unbinder {
  public ChooseSingleChatFragment target;

  @UiThread
  public ChooseSingleChatFragment_ViewBinding(ChooseSingleChatFragment target, View source) {
    this.target = target;

    target.index_list = Utils.findRequiredViewAsType(source, R.id.index_list, "field 'index_list'", RecyclerView.class);
    target.search_view = Utils.findRequiredViewAsType(source, com.aima.connect.ame.R.id.search_view, "field 'search_view'", McSearchView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChooseSingleChatFragment target = this.target;
    // unbind drops the target reference first, so a second call throws IllegalStateException
    // instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.index_list = null;
    target.search_view = null;
  }
}
