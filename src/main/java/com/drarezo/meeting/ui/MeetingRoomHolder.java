/*
 * Holds the views of one meeting-room row, looked up once from the item layout, so the adapter can
 * set the label, state text and button visibility without searching the view tree each time. The
 * cancel button's id is taken from a different resource class than the other views.
 */
package com.drarezo.meeting.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.branoro.connect.R;

public class MeetingRoomHolder extends RecyclerView.ViewHolder {
     public TextView tv_meeting_room;
     public TextView tv_call;
     public TextView tv_call_again;
     public TextView tv_cancel;
     public TextView tv_state;
     public TextView tv_meet_num;
    public MeetingRoomHolder(@NonNull View itemView) {
        super(itemView);
        tv_meeting_room=itemView.findViewById(R.id.tv_meeting_room_name);
        tv_call=itemView.findViewById(R.id.tv_call);
        tv_state=itemView.findViewById(R.id.tv_state);
        tv_cancel=itemView.findViewById(com.branoro.wrap.R.id.tv_cancel);
        tv_call_again=itemView.findViewById(R.id.tv_call_again);
        tv_meet_num=itemView.findViewById(R.id.tv_meet_num);
    }



}
