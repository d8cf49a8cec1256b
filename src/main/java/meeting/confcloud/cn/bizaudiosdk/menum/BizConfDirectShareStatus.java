/*
 * Mirrors the SDK's DirectShareStatus as a local enum and converts SDK values to it by matching
 * constant names.
 */
package meeting.confcloud.cn.bizaudiosdk.menum;

import us.zoom.sdk.DirectShareStatus;

/**
 * 直接分享的状态枚举
 */
public enum BizConfDirectShareStatus {
    /**
     * 直接分享 未知
     */
    DirectShare_Unknown,
    /**
     * 直接分享 连接中
     */
    DirectShare_Connecting,
    /**
     * 直接分享 分享模式
     */
    DirectShare_In_Direct_Share_Mode,
    /**
     * 直接分享 结束
     */
    DirectShare_Ended,
    /**
     * 直接分享 需要会议Id或配对码
     */
    DirectShare_Need_MeetingID_Or_PairingCode,
    /**
     * 直接分享 网络错误
     */
    DirectShare_NetWork_Error,
    /**
     * 直接分享 其他错误
     */
    DirectShare_Other_Error,
    /**
     * 直接分享 错误的会议Id或分享码
     */
    DirectShare_WrongMeetingID_Or_SharingKey;


    /**
     * Walks values() and returns the constant whose name equals mValue.name(), so
     * DirectShare_Ended maps to DirectShare_Ended. An SDK constant with no same-named entry gives
     * null, and a null mValue throws NullPointerException.
     */
    public static BizConfDirectShareStatus getmValue(DirectShareStatus mValue) {
        for (int i = 0; i < BizConfDirectShareStatus.values().length; i++) {
            if (mValue.name().equals(BizConfDirectShareStatus.values()[i].name())) {
                return BizConfDirectShareStatus.values()[i];
            }
        }
        return null;
    }
}
