/*
 * Binds MailItemBean rows for an Exchange folder, and each row's look follows the adapter-wide
 * flags set through the setters. convert makes the content as wide as the screen, so the action
 * buttons sit past the right edge. It then resets the row's scroll and sets the marks, texts and
 * visibilities. The account and folder name only decide whether the row shows recipients instead
 * of the sender, and the keyword decides what is coloured in the subject and preview.
 */
package com.drarezo.mail.adapter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.drarezo.mail.Account;
import com.drarezo.mail.R;
import com.melletix.k9.mail.store.exchange.model.MailItemBean;

/**
 * The rows of an Exchange mail list: sender (in the drafts folder, the recipients), date, subject,
 * unread, flag and attachment marks, and, swiped left, the mark read / flag / delete actions. In
 * edit mode each row has a check box and no actions; in search mode the keyword is highlighted
 * and a tap on a row is an item click.
 */
public class ExchangeMailListAdapter extends BaseQuickAdapter<MailItemBean, BaseViewHolder> implements LoadMoreModule {
    private Account account;
    private String folderName;
    private String keyword;
    private boolean searchMode;
    private boolean editMode;

    public ExchangeMailListAdapter() {
        super(R.layout.item_exchange_mail);
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, MailItemBean item) {
        View content = holder.getView(R.id.ll_content_lay);
        // With the content exactly one screen wide, the action buttons lie off-screen and appear
        // only when the row is scrolled sideways.
        content.getLayoutParams().width = getContext().getResources().getDisplayMetrics().widthPixels;
        // A recycled holder may still be scrolled open from the row it showed before; scrolling
        // back to 0 shows the row closed.
        holder.itemView.scrollTo(0, 0);
        holder.setGone(R.id.checkbox, !editMode);
        ((CheckBox) holder.getView(R.id.checkbox)).setChecked(item.isCheck);
        // For example, in edit mode the check box shows and all three actions are gone; in search
        // mode the actions are gone and there is no check box.
        boolean actions = !editMode && !searchMode;
        holder.setGone(R.id.action_read, !actions)
                .setGone(R.id.action_flag, !actions)
                .setGone(R.id.action_delete, !actions)
                .setText(R.id.action_read, item.getIsRead() == 0 ? R.string.mail_list_action_mark_read : R.string.mail_list_action_mark_unread)
                .setText(R.id.action_flag, item.getFlag() == 0 ? R.string.mail_list_action_flag : R.string.mail_list_action_unflag)
                .setVisible(R.id.iv_unread, item.getIsRead() == 0)
                .setGone(R.id.iv_flag, item.getFlag() != 1)
                .setGone(R.id.iv_attachment, item.getHasAttachments() != 1)
                .setText(R.id.tv_sender, isDrafts() ? item.getToRecipients() : sender(item))
                .setText(R.id.tv_date, date(item.getDateTimeReceived()))
                .setText(R.id.tv_subject, highlight(item.getSubject()));
        // The body is HTML, so only its text is used, trimmed. A null body gives an empty preview,
        // and an empty preview hides the preview line.
        String preview = item.getBody() == null ? "" : HtmlCompat.fromHtml(item.getBody(), HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim();
        holder.setText(R.id.tv_preview, highlight(preview)).setGone(R.id.tv_preview, preview.isEmpty());
        // The listener is only set in search mode; it passes a tap on the content on to the row
        // view.
        if (searchMode) {
            content.setOnClickListener(v -> holder.itemView.performClick());
        }
    }

    private boolean isDrafts() {
        // False when no account is set; TextUtils.equals also accepts a null folder name.
        return account != null && TextUtils.equals(folderName, account.getDraftsFolderName());
    }

    private static String sender(MailItemBean item) {
        MailItemBean.MailAddressDTO address = item.getMailAddress();
        // The display name is preferred, then the mail address; with no address object, the plain
        // sender string is used.
        if (address != null) {
            return TextUtils.isEmpty(address.getDisplayName()) ? address.getMail() : address.getDisplayName();
        }
        return item.getSender();
    }

    /**
     * "MM-dd HH:mm" of the gateway's "yyyy-MM-dd HH:mm:ss".
     */
    private static String date(String dateTime) {
        // For a value shaped like yyyy-MM-dd HH:mm:ss, characters 5 to 15 are the month-day and
        // hour:minute. A null value, or one shorter than 16 characters, comes back unchanged.
        return dateTime != null && dateTime.length() >= 16 ? dateTime.substring(5, 16) : dateTime;
    }

    /**
     * The text with the search keyword (any case) in the accent colour.
     */
    private CharSequence highlight(String text) {
        // With no keyword, the text comes back unchanged with no spans.
        if (text == null || TextUtils.isEmpty(keyword)) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        int length = keyword.length();
        int color = ContextCompat.getColor(getContext(), R.color.blue_148EF5);
        // The comparison ignores case. For example, keyword "ab" in "xAbab" matches at 1, the
        // index jumps to 3 and matches again, so 1–3 and 3–5 are coloured.
        for (int at = 0; at + length <= text.length(); at++) {
            if (text.regionMatches(true, at, keyword, 0, length)) {
                spannable.setSpan(new ForegroundColorSpan(color), at, at + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Jumping to the end of the match stops overlapping matches: "aa" in "aaa" colours
                // only 0–2.
                at += length - 1;
            }
        }
        return spannable;
    }
}
