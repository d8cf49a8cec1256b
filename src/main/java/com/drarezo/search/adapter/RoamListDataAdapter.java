/*
 * Shows message search results in a RecyclerView. Each IMMessage row gets a time, an avatar, the
 * sender name with the keyword highlighted, a highlighted excerpt of at most 20 characters and a
 * "from" label naming the chat. onBindViewHolder asks SidManager2 for the session type of the
 * message's sId to pick the avatar and label: file transfer, one-to-one contact, or anything else,
 * which is treated as a team. In some cases the label is filled later by an Rx callback on the
 * main thread. Its text is also stored as tv_session's tag, which a row click passes to
 * OnItemClickListener.
 */
package com.drarezo.search.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.http.rx.McObserver;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.SidType;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.session.chat.ChatMessageHelper;
import com.drarezo.util.StringUtils;
import com.drarezo.util.TimeUtil;
import com.branoro.connect.R;
import com.branoro.core.impl.Organization;
import com.branoro.glide.GlideUtil;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;

import app.core.im.sdk.manager.TeamManager;
import app.core.chat.session.sid.SidManager2;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class RoamListDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TAG_NAME = 2;
    public Context context;
    /**
     * Backing list. It may be null, in which case the adapter reports zero rows.
     */
    public List<IMMessage> datas;
    /**
     * Keyword highlighted with colour A06 in the name and excerpt. Changing it does not call
     * notifyDataSetChanged, so only rows bound afterwards show the new highlight.
     */
    public String keyWord = "";
    public OnItemClickListener mOnItemClickListener = null;
    /**
     * When empty, every row shows its "from" label. When non-empty, the label is hidden but still
     * filled in, because clicks rely on its tag.
     */
    public String mSessionid = "";


    public RoamListDataAdapter(Context context, List<IMMessage> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * If no list is held yet, the given list is adopted as is. Otherwise its items are appended to
     * the held list, which changes that list object in place, including a list passed to the
     * constructor. Either way, every row is redrawn.
     */
    public void addDatas(List<IMMessage> datas){
        if(this.datas==null){
            this.datas = datas;
        }else{
            this.datas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    public List<IMMessage> getDatas() {
        return datas;
    }

    public IMMessage getItem(int position){
        return datas==null?null:datas.get(position);
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ItemHolder holder = (ItemHolder) viewHolder;
        final IMMessage data = getItem(position);
        holder.boundData = data;

        // The date view's own context is used, so the time text follows that view's resources.
        holder.date.setText(TimeUtil.transformMessageTime2(holder.date.getContext(), data.getTimestamp()));
        if(TextUtils.isEmpty(mSessionid)) {
            holder.tv_session.setVisibility(View.VISIBLE);
        }else{
            holder.tv_session.setVisibility(View.GONE);
        }
        // Clears the text and tag left over from the row's earlier use. This matters because the
        // tag decides whether a click is delivered, and some branches only set it later from a
        // callback.
        holder.tv_session.setText("");
        holder.tv_session.setTag(null);

        // The type is looked up again in the else-if below. FILE_TRANSFER and CONTACT get their
        // own branches, and every other type falls through to the team lookup.
        if (SidManager2.getInstance().getType(data.getSId()) == SidType.FILE_TRANSFER) {
            GlideUtil.createContactHead(holder.avatar,data);
            holder.name.setText(R.string.p_contacts_file_transfer);

            // The label is the "from" prefix followed by the file-transfer name. The tag keeps
            // only the name, without the prefix.
            String nSession = context.getResources().getString(R.string.p_search_filter_from_tips)+context.getResources().getString(R.string.p_contacts_file_transfer);
            holder.tv_session.setText(nSession);
            holder.tv_session.setTag(context.getResources().getString(R.string.p_contacts_file_transfer));

        }else if (SidManager2.getInstance().getType(data.getSId()) == SidType.CONTACT) {
            // The message was sent by the current user, so the avatar shows the recipient (toId)
            // instead. The name line still shows the sender's fName.
            if(TextUtils.equals(data.getFId(), MucSdk.uid())){
                GlideUtil.createContactHead(holder.avatar,data.getToId(),data.getApp_key());
                holder.name.setText(StringUtils.setKeywordColor(holder.itemView.getContext(),data.getFName(),keyWord,com.branoro.wrap.R.color.A06));
                // Fetches the recipient's OrganizationUser on the io scheduler and handles it on
                // the main thread. Until onSuccess runs, the tag stays null and clicks on this row
                // are ignored.
                Organization.getInstance(holder.tv_session.getContext()).getUser(OrgRequestHeaderBuilder.max(),data.getToId(),data.getApp_key()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new McObserver<OrganizationUser>(holder.tv_session.getContext()) {
                    @Override
                    public void onSuccess(OrganizationUser user)throws Exception {
                        if (holder.boundData != data) {
                            return;
                        }
                        String fromName;
                        // Falls back to the uid when the user has no name. For example, a user
                        // with an empty name and uid "u1" gets the label prefix+"u1" and the tag
                        // "u1".
                        if (TextUtils.isEmpty(user.getName())) {
                            fromName = user.getUid();
                        } else {
                            fromName = user.getName();
                        }

                        String nSession = RoamListDataAdapter.this.context.getResources().getString(R.string.p_search_filter_from_tips)+fromName;
                        holder.tv_session.setText(nSession);
                        holder.tv_session.setTag(fromName);
                    }

                    // Failures leave the label empty and the tag null, so the row stays
                    // unclickable.
                    @Override
                    public void onFailed(Throwable e) {

                    }

                    @Override
                    public void report(Context context, Throwable e) {

                    }

                });
            }else {
                // The message came from another user, so both the avatar and the label use the
                // sender's id, app and fName directly, with no lookup.
                GlideUtil.createContactHead(holder.avatar, data.getFId(),data.getfApp());
                holder.name.setText(StringUtils.setKeywordColor(holder.itemView.getContext(), data.getFName(), keyWord, com.branoro.wrap.R.color.A06));

                String nSession = context.getResources().getString(R.string.p_search_filter_from_tips)+data.getFName();
                holder.tv_session.setText(nSession);
                holder.tv_session.setTag(data.getFName().toString());

            }
        } else {
            holder.name.setText(StringUtils.setKeywordColor(holder.itemView.getContext(), data.getFName(), keyWord, com.branoro.wrap.R.color.A06));
            // Team branch. getTeam is called inside map, and the result is delivered on the main
            // thread. Errors are swallowed, which leaves the tag null.
            Observable.just(data.getSId())
                    .map(teamId -> TeamManager.getInstance().getTeam(teamId))
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(teamInfo -> {
                if (holder.boundData != data) {
                    return;
                }
                // Copies the message's sId into the TeamInfo's team_id before it is passed to
                // loadGroupHead.
                teamInfo.setTeam_id(data.getSId());
                GlideUtil.loadGroupHead(holder.avatar, teamInfo);
                String nSession = teamInfo.getName();
                String chatName = context.getResources().getString(R.string.p_search_filter_from_tips)+nSession;
                holder.tv_session.setText(chatName);
                holder.tv_session.setTag(nSession);

            }, throwable -> {
            });

        }
        // The excerpt is cut to its first 20 characters. A 35-character text shows characters
        // 0–19, and a 12-character text is shown whole.
        String content = ChatMessageHelper.getCommonText(holder.itemView.getContext(), data);
        content = content.substring(0,Math.min(content.length(),20));
        holder.description.setText(StringUtils.setKeywordColor(holder.itemView.getContext(), content, keyWord, com.branoro.wrap.R.color.A06 ));

        // The click reads the tag when it happens, not when the row is bound, so a label that
        // arrives later from a callback is still used.
        holder.itemView.setOnClickListener((v) -> {
            if (mOnItemClickListener != null&&holder.tv_session.getTag()!=null) {
                String tag = holder.tv_session.getTag().toString();
                mOnItemClickListener.onItemClick(data,tag,position);
            }
        });

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Always inflates the single roam-message item layout; viewType is not used.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.p_search_recycler_item_roam_message, parent, false);
        return new ItemHolder(view);
    }

    public void setDatas(List<IMMessage> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    /**
     * Only rows bound after this call use the new keyword.
     */
    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setmSessionid(String mSessionid) {
        this.mSessionid = mSessionid;
    }

    /**
     * Gets the clicked message, the tag text (chat name without the "from" prefix) and the adapter
     * position captured at bind time.
     */
    public interface OnItemClickListener {
        void onItemClick(IMMessage data,String sessionTag,int position);
    }
    public static class ItemHolder extends RecyclerView.ViewHolder {

        @BindView(com.branoro.wrap.R.id.avatar) public ImageView avatar;
        @BindView(com.branoro.wrap.R.id.name) public TextView name;
        @BindView(com.branoro.wrap.R.id.description) public TextView description;
        @BindView(com.aima.connect.ame.R.id.date) public TextView date;
        @BindView(R.id.tv_session)
        public TextView tv_session;
        private IMMessage boundData;
        public ItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }


}
