package app.filter;

import android.text.TextUtils;

import com.drarezo.im.api.model.IMMessage;

import app.core.im.filter.MessageFilter;
import app.data.manager.RecallMsgDao;

/**
 * Drops messages recalled before they arrived (their mid is in recall_msg).
 */
public class ExpiredMessageFilter implements MessageFilter {

    @Override
    public boolean filter(IMMessage message) {
        return !TextUtils.isEmpty(message.getMid()) && RecallMsgDao.getInstance().contains(message.getMid());
    }
}
