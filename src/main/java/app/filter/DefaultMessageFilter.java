package app.filter;

import android.text.TextUtils;

import com.drarezo.im.api.model.IMMessage;

import app.core.im.filter.MessageFilter;

/**
 * Drops messages without a sender or a time.
 */
public class DefaultMessageFilter implements MessageFilter {

    @Override
    public boolean filter(IMMessage message) {
        return TextUtils.isEmpty(message.getFId()) || message.getTimestamp() <= 0;
    }
}
