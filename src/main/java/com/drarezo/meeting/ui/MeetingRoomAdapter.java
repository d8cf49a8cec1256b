/*
 * Lists meeting rooms in a RecyclerView and lets the user call, re-call or cancel a call to each
 * room through MeetingSdk. Call and call-again buttons either invite the room directly, or, for
 * rooms whose info reports isInput, first ask for a meeting number in a dialog and append it to
 * the room's address. inviteRoom shows the ringing state at once, then the SDK listener feeds
 * status changes into setCallState, which decides which row button is visible. Pairing results
 * appear only as toasts. Every handler works on the shared data list and on the views of the
 * holder it was bound with.
 */
package com.drarezo.meeting.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.meeting.MeetingSdk;
import com.drarezo.muc.api.model.MeetingRoomInfo;
import com.drarezo.util.ToastUtils;
import com.branoro.wrap.R;

import java.util.ArrayList;
import java.util.List;

import meeting.confcloud.cn.bizaudiosdk.bizconflistener.BizConfInviteRoomSystemListener;

import us.zoom.sdk.InviteRoomSystemHelper;

public class MeetingRoomAdapter extends RecyclerView.Adapter<MeetingRoomHolder> {
    public final Context mContext;
    /**
     * Replaced by reference in the constructor and in setData; it may be null, which getItemCount
     * treats as an empty list.
     */
    public List<MeetingRoomInfo> data = new ArrayList<>();

    public MeetingRoomAdapter(List<MeetingRoomInfo> mData, Context context) {
        this.data = mData;
        this.mContext = context;
    }

    /**
     * Opens a dialog that asks for a meeting number and, if the room has a department, shows it as
     * a note. Confirming with an empty number shows a toast and keeps the dialog open. Otherwise
     * the number is shown on the row and appended to the room's address, for example "abc" and
     * "123" give "abc##123". The room is then invited and the dialog closed.
     */
    private void inviteMucRoom(MeetingRoomInfo info, MeetingRoomHolder holder) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.org_sync_dialog);

        View v = LayoutInflater.from(mContext).inflate(com.branoro.connect.R.layout.view_input_meet_code_lay, null, false);
        builder.setView(v);
        // Back presses and outside taps do not close the dialog, so only confirm or cancel can
        // dismiss it.
        builder.setCancelable(false);
        AlertDialog mTipsDialog = builder.create();
        mTipsDialog.show();

        final EditText meet_code = (EditText) v.findViewById(com.branoro.connect.R.id.input_num);
        TextView tvDept = (TextView) v.findViewById(com.branoro.connect.R.id.tv_dept);
        if (!TextUtils.isEmpty(info.getDept())) {
            tvDept.setVisibility(View.VISIBLE);
            tvDept.setText("备注: " + info.getDept());
        } else {
            tvDept.setVisibility(View.GONE);
        }
        v.findViewById(com.branoro.connect.R.id.tv_confirm).setOnClickListener(v1 -> {
            // The text is trimmed, so input made only of spaces counts as empty.
            String meetNum = meet_code.getText().toString().trim();
            if (TextUtils.isEmpty(meetNum)) {
                ToastUtils.showShort(mContext, "会议号不能为空");
                return;
            }
            holder.tv_meet_num.setText("会议号: " + meetNum);
            holder.tv_meet_num.setVisibility(View.VISIBLE);
            // The room info is changed in place, so the extended address is what callRoom receives
            // and what onBindViewHolder shows when the row is bound again.
            String ip = info.getIpAddress();
            info.setIpAddress((ip != null && ip.contains("##") ? ip.substring(0, ip.indexOf("##")) : ip) + "##" + meetNum);
            inviteRoom(info, holder);
            mTipsDialog.dismiss();

        });
        v.findViewById(R.id.tv_cancel).setOnClickListener(v1 -> {
            mTipsDialog.dismiss();
        });

    }

    /**
     * Sets the ringing state before the SDK replies, so the cancel button is already available
     * while the call is placed.
     */
    private void inviteRoom(MeetingRoomInfo info, MeetingRoomHolder holder) {
        setCallState(InviteRoomSystemHelper.CallOutRoomSystemStatus.CallOutRoomSystem_Ring, holder);
        MeetingSdk.callRoom(mContext, info.getDeviceName(), info.getIpAddress(), info.getE164num(), info.getDeviceType(), new BizConfInviteRoomSystemListener() {
            // This callback needs mContext to be a MeetingRoomActivity, because it casts mContext
            // to close that activity's tips dialog before it updates the row.
            @Override
            public void onCallOutRoomSystemStatusChanged(InviteRoomSystemHelper.CallOutRoomSystemStatus callOutRoomSystemStatus) {
                ((MeetingRoomActivity) mContext).hideTipsDialog();
                int pos = holder.getLayoutPosition();
                if (pos != RecyclerView.NO_POSITION && data != null && pos < data.size() && data.get(pos) == info) {
                    setCallState(callOutRoomSystemStatus, holder);
                }
            }

            // Pairing results only produce a toast and leave the row's state alone. The long
            // argument is ignored.
            @Override
            public void onParingRoomSystemResult(InviteRoomSystemHelper.PairingRoomSystemResult pairingRoomSystemResult, long l) {

                switch (pairingRoomSystemResult) {
                    case PairingRoomSystem_Success:
                        ToastUtils.showLong(mContext, "邀请成功");
                        break;
                    case PairingRoomSystem_Unknown:
                        ToastUtils.showLong(mContext, "邀请失败,未知错误");
                        break;
                    case PairingRoomSystem_Meeting_Not_Exist:
                        ToastUtils.showLong(mContext, "邀请失败,会议不存在");
                        break;
                    case PairingRoomSystem_Paringcode_Not_Exist:
                        ToastUtils.showLong(mContext, "邀请失败,会议号不存在");
                        break;
                    case PairingRoomSystem_No_Privilege:
                        ToastUtils.showLong(mContext, "邀请失败,没有权限");
                        break;
                    case PairingRoomSystem_Other_Error:
                        ToastUtils.showLong(mContext, "邀请失败,其他错误");
                        break;
                }
            }
        });
    }

    /**
     * Resets the row first, so tv_state is visible and all three action buttons are hidden, then
     * shows one button. Ringing shows cancel, success shows call, and every listed failure shows
     * call-again. A status with no case leaves all buttons hidden and the state text unchanged.
     */
    private void setCallState(InviteRoomSystemHelper.CallOutRoomSystemStatus callOutRoomSystemStatus, MeetingRoomHolder holder) {
        holder.tv_state.setVisibility(View.VISIBLE);
        holder.tv_cancel.setVisibility(View.GONE);
        holder.tv_call.setVisibility(View.GONE);
        holder.tv_call_again.setVisibility(View.GONE);
        switch (callOutRoomSystemStatus) {
            case CallOutRoomSystem_Ring:
                holder.tv_cancel.setVisibility(View.VISIBLE);
                holder.tv_state.setText("呼叫中...");
                holder.tv_state.setTextColor(Color.parseColor("#1897F2"));
                break;
            case CallOutRoomSystem_Success:
                holder.tv_call.setVisibility(View.VISIBLE);
                holder.tv_state.setText("呼叫成功");
                holder.tv_state.setTextColor(Color.parseColor("#0EAC4C"));
                break;
            case CallOutRoomSystem_Unknown:
                holder.tv_call_again.setVisibility(View.VISIBLE);
                holder.tv_state.setText("呼叫失败:未知错误");
                holder.tv_state.setTextColor(Color.parseColor("#DA1010"));
                break;
            case CallOutRoomSystem_Timeout:
                holder.tv_call_again.setVisibility(View.VISIBLE);
                holder.tv_state.setText("呼叫失败:呼叫超时");
                holder.tv_state.setTextColor(Color.parseColor("#DA1010"));
                break;
            case CallOutRoomSystem_Failed:
                holder.tv_call_again.setVisibility(View.VISIBLE);
                holder.tv_state.setText("呼叫失败");
                holder.tv_state.setTextColor(Color.parseColor("#DA1010"));
                break;
            case CallOutRoomSystem_Busy:
                holder.tv_call_again.setVisibility(View.VISIBLE);
                holder.tv_state.setText("呼叫失败:对方忙");
                holder.tv_state.setTextColor(Color.parseColor("#DA1010"));
                break;
            case CallOutRoomSystem_Decline:
                holder.tv_call_again.setVisibility(View.VISIBLE);
                holder.tv_state.setText("呼叫失败:对方拒绝");
                holder.tv_state.setTextColor(Color.parseColor("#DA1010"));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Keeps the caller's list itself rather than a copy, and rebinds every row, since no finer
     * change notice is given.
     */
    public void setData(List<MeetingRoomInfo> mData) {
        this.data = mData;
        notifyDataSetChanged();
    }

    @Override
    public MeetingRoomHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MeetingRoomHolder(LayoutInflater.from(parent.getContext()).inflate(com.branoro.connect.R.layout.meeting_room_item, parent, false));

    }

    @Override
    public void onBindViewHolder(MeetingRoomHolder holder, int position) {

        // The label reads "name(address)". Once an entered meeting number has been appended, the
        // address part includes it.
        holder.tv_meeting_room.setText(data.get(holder.getLayoutPosition()).getDeviceName() + "(" + data.get(holder.getLayoutPosition()).getIpAddress() + ")");
        // Each handler reads the holder's position at click time rather than the bound position
        // argument, so it acts on whatever item the row shows when it is tapped.
        holder.tv_call.setOnClickListener(v -> {
            MeetingRoomInfo info = data.get(holder.getLayoutPosition());
            if (info.isInput()) {
                inviteMucRoom(info, holder);
                return;

            }
            inviteRoom(info, holder);

        });
        holder.tv_call_again.setOnClickListener(v -> {
            MeetingRoomInfo info = data.get(holder.getLayoutPosition());
            if (info.isInput()) {
                inviteMucRoom(info, holder);
                return;
            }
            inviteRoom(info, holder);

        });
        holder.tv_cancel.setOnClickListener(v -> {
            MeetingRoomInfo info = data.get(holder.getLayoutPosition());
            // Only the boolean returned by cancelCallRoom decides the outcome. On success the row
            // goes back to idle with the call button shown. On failure the row keeps its current
            // state.
            boolean b = MeetingSdk.cancelCallRoom(mContext);
            if (b) {
                ToastUtils.showLong(mContext, "取消成功");
                holder.tv_state.setVisibility(View.GONE);
                holder.tv_cancel.setVisibility(View.GONE);
                holder.tv_call.setVisibility(View.VISIBLE);
            } else {
                ToastUtils.showLong(mContext, "取消失败");
            }

        });
    }

}
