package app.filter;

import android.text.TextUtils;

import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.ImBizMessage;

import app.core.im.filter.MessageFilter;
import app.data.manager.MessageDao;

/**
 * Drops messages already stored (a delivery repeated because its acknowledgement was lost, or
 * the echo of a message this client sent). A message of the server's history (ImBizMessage,
 * see RoamDataUtils) is no delivery: it is kept.
 */
public class StoredMessageFilter implements MessageFilter {

    @Override
    public boolean filter(IMMessage message) {
        return !(message instanceof ImBizMessage) && !TextUtils.isEmpty(message.getMid()) && MessageDao.getInstance().queryByMid(message.getMid()) != null;
    }
}
