package com.drarezo.meeting.model;

/**
 * What MeetingTool.checkUrl found in a link: whether it is a meeting link, and then the meeting
 * number and password.
 */
public class UrlMeetingInfo {
    public String url;
    public boolean meetingUrl;
    public String meetingId;
    public String meetingPwd;

    public boolean isMeetingUrl() {
        return meetingUrl;
    }
}
