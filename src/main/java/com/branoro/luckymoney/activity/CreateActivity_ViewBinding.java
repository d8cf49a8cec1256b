/*
 * Binds CreateActivity's views and string arrays onto the activity's fields and routes clicks on
 * six views to its handler methods. The constructor looks up each id under the source view, and
 * unbind reverses this by nulling every field and detaching the listeners. The clickable views are
 * kept in this object's own fields because unbind still needs them after the target's fields are
 * cleared, and because greeting_choose_tv has no target field at all.
 */
package com.branoro.luckymoney.activity;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branoro.luckymoney.R;

public class CreateActivity_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, which is how a second unbind call is detected.
   */
  public CreateActivity target;

  public View type1View;
  public View type2View;
  public View type3View;
  public View chooseMemberView;
  public View coverView;
  public View greetingChooseView;

  @UiThread
  public CreateActivity_ViewBinding(CreateActivity target) {
    // Uses the window's decor view as the root, so it must run after setContentView or the
    // required lookups will fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CreateActivity_ViewBinding(final CreateActivity target, View source) {
    this.target = target;

    View view;
    // Every required lookup throws IllegalStateException naming the field when the id is missing,
    // and the AsType variants also fail when the view has the wrong class.
    target.layoutRoot = Utils.findRequiredView(source, R.id.layout_root, "field 'layoutRoot'");
    target.quantityLayout = Utils.findRequiredView(source, R.id.quantity_layout, "field 'quantityLayout'");
    target.quantityTv = Utils.findRequiredViewAsType(source, R.id.quantity_tv, "field 'quantityTv'", TextView.class);
    target.quantityEt = Utils.findRequiredViewAsType(source, R.id.quantity_et, "field 'quantityEt'", EditText.class);
    target.quantityTipsTv = Utils.findRequiredViewAsType(source, R.id.quantity_tips_tv, "field 'quantityTipsTv'", TextView.class);
    target.totalTv = Utils.findRequiredViewAsType(source, R.id.total_tv, "field 'totalTv'", TextView.class);
    target.totalEt = Utils.findRequiredViewAsType(source, R.id.total_et, "field 'totalEt'", EditText.class);
    target.totalIv = Utils.findRequiredViewAsType(source, R.id.total_iv, "field 'totalIv'", ImageView.class);
    target.totalTipsTv = Utils.findRequiredViewAsType(source, R.id.total_tips_tv, "field 'totalTipsTv'", TextView.class);
    target.greetingEt = Utils.findRequiredViewAsType(source, R.id.greeting_et, "field 'greetingEt'", EditText.class);
    target.sumTv = Utils.findRequiredViewAsType(source, R.id.sum_tv, "field 'sumTv'", TextView.class);
    target.summitBtn = Utils.findRequiredViewAsType(source, R.id.summit_btn, "field 'summitBtn'", Button.class);
    target.layoutError = Utils.findRequiredView(source, R.id.layout_error, "field 'layoutError'");
    target.errorTv = Utils.findRequiredViewAsType(source, R.id.error_tv, "field 'errorTv'", TextView.class);
    target.changeLayout = Utils.findRequiredView(source, R.id.change_layout, "field 'changeLayout'");
    // A view that has both a field and a click handler is found once, cast for the field, kept
    // here for unbind, and given a debouncing listener that ignores rapid repeated clicks.
    view = Utils.findRequiredView(source, R.id.type1_tv, "field 'type1Tv' and method 'clickType1'");
    target.type1Tv = Utils.castView(view, R.id.type1_tv, "field 'type1Tv'", TextView.class);
    type1View = view;
    // The listener captures the constructor's target parameter, not the field, so clearing the
    // field in unbind does not reach it; removing the listener there is what releases the
    // activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickType1();
      }
    });
    view = Utils.findRequiredView(source, R.id.type2_tv, "field 'type2Tv' and method 'clickType2'");
    target.type2Tv = Utils.castView(view, R.id.type2_tv, "field 'type2Tv'", TextView.class);
    type2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickType2();
      }
    });
    view = Utils.findRequiredView(source, R.id.type3_tv, "field 'type3Tv' and method 'clickType3'");
    target.type3Tv = Utils.castView(view, R.id.type3_tv, "field 'type3Tv'", TextView.class);
    type3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickType3();
      }
    });
    target.viewIndicator = Utils.findRequiredView(source, R.id.view_indicator, "field 'viewIndicator'");
    target.lmCreateSv = Utils.findRequiredViewAsType(source, R.id.lm_create_sv, "field 'lmCreateSv'", ScrollView.class);
    target.lmCreateGeTv = Utils.findRequiredViewAsType(source, R.id.lm_create_ge_tv, "field 'lmCreateGeTv'", TextView.class);
    target.layoutQuantityEdit = Utils.findRequiredView(source, R.id.layout_quantity_edit, "field 'layoutQuantityEdit'");
    view = Utils.findRequiredView(source, R.id.layout_choose, "field 'layoutChoose' and method 'clickChooseMember'");
    target.layoutChoose = view;
    chooseMemberView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickChooseMember();
      }
    });
    target.tvChooseTip = Utils.findRequiredViewAsType(source, R.id.tv_choose_tip, "field 'tvChooseTip'", TextView.class);
    target.ivChoose = Utils.findRequiredViewAsType(source, R.id.iv_choose, "field 'ivChoose'", ImageView.class);
    target.lmCreateYuanTv = Utils.findRequiredViewAsType(source, R.id.lm_create_yuan_tv, "field 'lmCreateYuanTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_cover, "field 'layoutCover' and method 'chooseCover'");
    target.layoutCover = view;
    coverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseCover();
      }
    });
    target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'ivCover'", ImageView.class);
    target.tvCoverTip = Utils.findRequiredViewAsType(source, R.id.tv_cover_tip, "field 'tvCoverTip'", TextView.class);
    // This view is bound only for its click handler; no activity field holds it.
    view = Utils.findRequiredView(source, R.id.greeting_choose_tv, "method 'clickChoose'");
    greetingChooseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickChoose();
      }
    });

    // The string arrays are resolved from the source view's context, so they follow that context's
    // resources and configuration.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.lmGreetingTypeArr = res.getStringArray(R.array.lm_greeting_type_arr);
    target.lmGreetingArr = res.getStringArray(R.array.lm_greeting_arr);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateActivity target = this.target;
    // A second call to unbind throws here; this.target is cleared before the field work so that
    // the check holds on any later call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutRoot = null;
    target.quantityLayout = null;
    target.quantityTv = null;
    target.quantityEt = null;
    target.quantityTipsTv = null;
    target.totalTv = null;
    target.totalEt = null;
    target.totalIv = null;
    target.totalTipsTv = null;
    target.greetingEt = null;
    target.sumTv = null;
    target.summitBtn = null;
    target.layoutError = null;
    target.errorTv = null;
    target.changeLayout = null;
    target.type1Tv = null;
    target.type2Tv = null;
    target.type3Tv = null;
    target.viewIndicator = null;
    target.lmCreateSv = null;
    target.lmCreateGeTv = null;
    target.layoutQuantityEdit = null;
    target.layoutChoose = null;
    target.tvChooseTip = null;
    target.ivChoose = null;
    target.lmCreateYuanTv = null;
    target.layoutCover = null;
    target.ivCover = null;
    target.tvCoverTip = null;

    // Listeners are removed before the view references are dropped, since those views stay in the
    // hierarchy and would otherwise keep calling into the activity.
    type1View.setOnClickListener(null);
    type1View = null;
    type2View.setOnClickListener(null);
    type2View = null;
    type3View.setOnClickListener(null);
    type3View = null;
    chooseMemberView.setOnClickListener(null);
    chooseMemberView = null;
    coverView.setOnClickListener(null);
    coverView = null;
    greetingChooseView.setOnClickListener(null);
    greetingChooseView = null;
  }
}
