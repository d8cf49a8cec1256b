package com.drarezo.session.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.branoro.wrap.R;

/**
 * Copies the activity's seven view fields out of a root view and clears them again in unbind. The
 * one-argument constructor uses the window's decor view as that root, so it must be called after
 * the content view is set. Each lookup goes through Utils with the resource id and a
 * description naming the target field.
 */
public class GroupQrCodeActivity_ViewBinding implements Unbinder {
  public GroupQrCodeActivity target;

  @UiThread
  public GroupQrCodeActivity_ViewBinding(GroupQrCodeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GroupQrCodeActivity_ViewBinding(GroupQrCodeActivity target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.qrcode = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.qrcode, "field 'qrcode'", ImageView.class);
    target.icon = Utils.findRequiredViewAsType(source, butterknife.R.id.icon, "field 'icon'", ImageView.class);
    target.viewQrCode = Utils.findRequiredView(source, com.branoro.connect.R.id.view_qr_code, "field 'viewQrCode'");
    target.saveBtn = Utils.findRequiredView(source, com.branoro.connect.R.id.save_btn, "field 'saveBtn'");
    target.shareBtn = Utils.findRequiredView(source, com.branoro.connect.R.id.share_btn, "field 'shareBtn'");
    target.qrcodeArea = Utils.findRequiredView(source, com.branoro.connect.R.id.qrcode_area, "field 'qrcodeArea'");
  }

  /**
   * Works only once: a second call throws IllegalStateException because target is already null.
   * Nulling the fields drops the activity's references to its views, so they must not be used
   * afterward.
   */
  @CallSuper
  @Override
  public void unbind() {
    GroupQrCodeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.qrcode = null;
    target.icon = null;
    target.viewQrCode = null;
    target.saveBtn = null;
    target.shareBtn = null;
    target.qrcodeArea = null;
  }
}
