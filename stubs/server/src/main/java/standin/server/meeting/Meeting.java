package standin.server.meeting;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** One video meeting of the meeting backend, with what requests have changed in it. */
final class Meeting {
    /** The app's meeting states (BizStatus): in progress, ended. */
    static final int IN_MEETING = 2;
    static final int ENDED = 9;

    /** The app's record id. */
    String id;
    /** The video meeting number. */
    String number;
    String password;
    String subject;
    String hostUid;
    String hostName;
    String appKey;
    /** 1: a 1:1 call (to toUid), 0: a meeting. */
    int callType;
    String toUid;
    /** 1: audio, 2: video. */
    int contactType;
    int status = IN_MEETING;
    /** A call: the mid of the caller's call message (status 10), and whether the callee answered. */
    String chatMid;
    boolean answered;
    long startTime;
    long endTime;
    /** uid -> [appKey, name] of the members. */
    final Map<String, String[]> members = new LinkedHashMap<>();
    final Set<String> refused = new LinkedHashSet<>();
    /** The users who asked for a link into the meeting, with the time of their first one. */
    final Map<String, Long> visitors = new LinkedHashMap<>();
    /** Webinar: its live stream settings and comments (seeded meetings only). */
    boolean muduBinding;
    boolean pushVideoStream;
    String streamUrl = "";
    String streamKey = "";
    String liveUrl = "";
    final List<String[]> comments = new ArrayList<>();

    boolean isMember(String uid) {
        return uid.equals(hostUid) || members.containsKey(uid);
    }
}
