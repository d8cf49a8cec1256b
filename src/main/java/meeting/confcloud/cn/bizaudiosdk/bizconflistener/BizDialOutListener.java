package meeting.confcloud.cn.bizaudiosdk.bizconflistener;

import us.zoom.sdk.DialOutStatusListener;

/** Registered for the meeting's phone dial-out. */
public interface BizDialOutListener extends DialOutStatusListener {
}
