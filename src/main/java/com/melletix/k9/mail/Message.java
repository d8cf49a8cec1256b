package com.melletix.k9.mail;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * One mail message of a folder, known by its uid there, with its flags.
 */
public abstract class Message {
    public enum RecipientType {
        TO, CC, BCC
    }

    protected String mUid;
    protected Folder mFolder;
    private final Set<Flag> mFlags = EnumSet.noneOf(Flag.class);

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public Folder getFolder() {
        return mFolder;
    }

    public abstract String getSubject();

    /**
     * The recipients of that kind; an empty array when there are none.
     */
    public abstract Address[] getRecipients(RecipientType type);

    /**
     * The values of that header; an empty array when the message has none.
     */
    public abstract String[] getHeader(String name);

    /**
     * The message's text, as the servers take and give it.
     */
    public abstract String getServerExtra();

    public boolean isSet(Flag flag) {
        return mFlags.contains(flag);
    }

    public Set<Flag> getFlags() {
        return Collections.unmodifiableSet(mFlags);
    }

    /**
     * Sets the flag on this object only (the server is told through Folder.setFlags).
     */
    public void setFlagInternal(Flag flag, boolean set) {
        if (set) {
            mFlags.add(flag);
        } else {
            mFlags.remove(flag);
        }
    }
}
