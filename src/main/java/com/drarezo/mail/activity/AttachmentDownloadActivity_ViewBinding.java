/*
 * Fills the attachment download screen's nine view fields from the layout by id, and unbind nulls
 * each of them. Those fields are the sender, file image and name, download button, process layout,
 * bar and text, cancel and retry. Lookups search the given source view. The one-argument
 * constructor uses the window's decor view, so setContentView must already have run. Unbind may
 * run only once per binding.
 */
package com.drarezo.mail.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarezo.mail.R;

public class AttachmentDownloadActivity_ViewBinding implements Unbinder {
    public AttachmentDownloadActivity target;

    @UiThread
    public AttachmentDownloadActivity_ViewBinding(AttachmentDownloadActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AttachmentDownloadActivity_ViewBinding(AttachmentDownloadActivity target, View source) {
        this.target = target;
        // Each lookup throws if the id is missing from source, and the quoted field name is used
        // in the error message.
        target.sender = Utils.findRequiredViewAsType(source, R.id.sender, "field 'sender'", TextView.class);
        target.chat_file_image = Utils.findRequiredViewAsType(source, R.id.chat_file_image, "field 'chat_file_image'", ImageView.class);
        target.chat_file_name = Utils.findRequiredViewAsType(source, R.id.chat_file_name, "field 'chat_file_name'", TextView.class);
        target.btn_download = Utils.findRequiredViewAsType(source, R.id.btn_download, "field 'btn_download'", Button.class);
        target.chat_file_process_layout = Utils.findRequiredViewAsType(source, R.id.chat_file_process_layout, "field 'chat_file_process_layout'", RelativeLayout.class);
        target.chat_file_process = Utils.findRequiredViewAsType(source, R.id.chat_file_process, "field 'chat_file_process'", ProgressBar.class);
        target.chat_file_downloading = Utils.findRequiredViewAsType(source, R.id.chat_file_downloading, "field 'chat_file_downloading'", TextView.class);
        // Cancel and retry are bound as plain View, so any widget type with that id fits. The
        // others must be of the given class, or the lookup fails.
        target.chat_file_cancel = Utils.findRequiredView(source, R.id.chat_file_cancel, "field 'chat_file_cancel'");
        target.chat_file_retry = Utils.findRequiredView(source, R.id.chat_file_retry, "field 'chat_file_retry'");
    }

    @CallSuper
    @Override
    public void unbind() {
        AttachmentDownloadActivity target = this.target;
        // Target doubles as the bound flag: null means unbind already ran, so a second call
        // throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.sender = null;
        target.chat_file_image = null;
        target.chat_file_name = null;
        target.btn_download = null;
        target.chat_file_process_layout = null;
        target.chat_file_process = null;
        target.chat_file_downloading = null;
        target.chat_file_cancel = null;
        target.chat_file_retry = null;
    }
}
