package meeting.confcloud.cn.bizaudiosdk.utils;

/** Time stamps of the requests to the meeting server. */
public class DateUtil {
    /** Now, in milliseconds. */
    public static long getTimeStamp() {
        return System.currentTimeMillis();
    }
}
