package app.filter;

import android.text.TextUtils;

import com.drarezo.im.api.model.IMMessage;

import app.core.im.filter.MessageFilter;
import app.data.manager.MessageDao;

/**
 * Drops messages already stored (a delivery repeated because its acknowledgement was lost, or
 * the echo of a message this client sent).
 */
public class StoredMessageFilter implements MessageFilter {

    @Override
    public boolean filter(IMMessage message) {
        return !TextUtils.isEmpty(message.getMid()) && MessageDao.getInstance().queryByMid(message.getMid()) != null;
    }
}
