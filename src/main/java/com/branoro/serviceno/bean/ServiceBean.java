package com.branoro.serviceno.bean;

import android.widget.TextView;

import com.drarezo.log.MLog;
import com.branoro.serviceno.R;
import com.branoro.serviceno.adapter.helper.ToDoViewHolder;
import com.branoro.serviceno.dao.ServicePushDao;
import com.branoro.serviceno.database.SnDatabaseHelper;
import com.branoro.serviceno.info.ServiceMessageInfo;
import com.branoro.serviceno.info.ServicePushInfo;
import com.drarezo.base.BaseApplication;

import org.json.JSONObject;

import java.sql.SQLException;

/**
 * The service numbers' local data: clearing it (data erase), closing it at logout, and the
 * detail button text of a to-do row.
 */
public class ServiceBean {
    private static ServiceBean instance;

    public static synchronized ServiceBean getInstance() {
        if (instance == null) {
            instance = new ServiceBean();
        }
        return instance;
    }

    /** Deletes the signed-in user's service-number pushes. */
    public void clearData() {
        try {
            new ServicePushDao(BaseApplication.getInstance()).getDao().deleteBuilder().delete();
        } catch (SQLException e) {
            MLog.e(e);
        }
    }

    /** Closes the user's service-number data at logout. */
    public static void doLogout() {
        SnDatabaseHelper.release();
    }

    /**
     * The detail button of a to-do row says what the message's extras name (detailButtonText),
     * else what bindDetailButton set.
     */
    public static void setTodoDetailBtnText(ToDoViewHolder holder, ServiceMessageInfo message, ServicePushInfo push) {
        TextView button = holder.itemView.findViewById(R.id.btn_detail);
        if (button == null || message == null || push == null) {
            return;
        }
        try {
            String text = new JSONObject(message.getExtras()).optString("detailButtonText");
            if (!text.isEmpty()) {
                button.setText(text);
            }
        } catch (Exception ignored) {
            // extras that are not a JSON object name no text
        }
    }
}
