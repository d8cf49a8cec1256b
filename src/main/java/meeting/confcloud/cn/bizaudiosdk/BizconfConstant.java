package meeting.confcloud.cn.bizaudiosdk;

/**
 * Where the display name to take in the meeting is kept: the preference file that
 * SharedPreferencesTools reads ("setting"), under SPUNAME.
 */
public class BizconfConstant {
    public static final String SPFILENAME = "setting";
    public static final String SPUNAME = "changeName";
}
