package meeting.confcloud.cn.bizaudiosdk;

/** What the SDK's core classes share; AudioServers declares its own meeting-type names. */
public interface Constants {
}
