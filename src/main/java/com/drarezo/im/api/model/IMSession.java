/*
 * Holds one session-list entry. Its fields are private and set only through Builder, and both
 * build() and newBuilder() work on copies, so a built session does not change when a builder is
 * used later. To change a field, call newBuilder(), set the field and build() a new session. The
 * transient tag is the one field that stays settable, and copies never carry it. getAppkey and
 * getIcon derive their values from the sid.
 */
package com.drarezo.im.api.model;

import java.io.Serializable;

import app.core.im.data.manager.CacheManager;

/**
 * One entry of the session (recent chats) list: the chat's sid, its peer or team, the time and
 * text of the latest message and how many received messages are unread.
 */
public class IMSession implements Serializable {

    private String sid;
    private String uid;
    private String name;
    private long last;
    private int unread;
    private boolean top;
    /**
     * A session is shown unless the builder sets isShown(false).
     */
    private boolean shown = true;
    private String serviceNo;
    private String groupId;
    private String extra;
    private String lastMid;
    private String lastBody;
    /**
     * Not copied by copy(), so a session rebuilt through newBuilder() starts with no tag.
     */
    private transient Object tag;

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The builder starts from a copy, so setting fields on it leaves this session as it was.
     */
    public Builder newBuilder() {
        Builder b = new Builder();
        b.session = copy();
        return b;
    }

    /**
     * Copies every field except the transient tag.
     */
    private IMSession copy() {
        IMSession s = new IMSession();
        s.sid = sid;
        s.uid = uid;
        s.name = name;
        s.last = last;
        s.unread = unread;
        s.top = top;
        s.shown = shown;
        s.serviceNo = serviceNo;
        s.groupId = groupId;
        s.extra = extra;
        s.lastMid = lastMid;
        s.lastBody = lastBody;
        return s;
    }

    public String getSid() {
        return sid;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public long getLast() {
        return last;
    }

    public int getUnread() {
        return unread;
    }

    public boolean isTop() {
        return top;
    }

    public boolean isShown() {
        return shown;
    }

    public String getServiceNo() {
        return serviceNo;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getExtra() {
        return extra;
    }

    public String getLastMid() {
        return lastMid;
    }

    public String getLastBody() {
        return lastBody;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Tells the session list that this session changed, so its listeners redraw it.
     */
    public void notifyChanged() {
        CacheManager.getInstance().notifyChanged();
    }

    /**
     * The app key of the session's peer: the other app's (after '#' in the sid, see
     * SidManager2.createUniqueSid), else the signed-in user's.
     */
    public String getAppkey() {
        // Splits at the first '#'. Example: sid "u1#app2" gives "app2". A sid with no '#', and a
        // null sid, give the signed-in user's app key.
        int at = sid == null ? -1 : sid.indexOf('#');
        return at < 0 ? com.drarezo.im.api.MIMClient.getAppKey() : sid.substring(at + 1);
    }

    /**
     * The head of a group session: the one made from the first members' heads (see McUri).
     */
    public String getIcon() {
        return "mcgroup://team/" + sid;
    }

    public static class Builder {
        /**
         * Each builder fills its own instance, and build() hands out copies of it.
         */
        private IMSession session = new IMSession();

        public Builder sid(String sid) {
            session.sid = sid;
            return this;
        }

        public Builder uid(String uid) {
            session.uid = uid;
            return this;
        }

        public Builder name(String name) {
            session.name = name;
            return this;
        }

        public Builder last(long last) {
            session.last = last;
            return this;
        }

        public Builder unread(int unread) {
            session.unread = unread;
            return this;
        }

        public Builder isTop(boolean top) {
            session.top = top;
            return this;
        }

        public Builder isShown(boolean shown) {
            session.shown = shown;
            return this;
        }

        public Builder serviceNo(String serviceNo) {
            session.serviceNo = serviceNo;
            return this;
        }

        public Builder groupId(String groupId) {
            session.groupId = groupId;
            return this;
        }

        public Builder extra(String extra) {
            session.extra = extra;
            return this;
        }

        public Builder lastMessage(String mid, String body) {
            session.lastMid = mid;
            session.lastBody = body;
            return this;
        }

        public String getSid() {
            return session.sid;
        }

        public IMSession build() {
            // Returning a copy lets the builder be reused: later setter calls do not alter
            // sessions built before them.
            return session.copy();
        }
    }
}
