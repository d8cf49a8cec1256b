package com.branoro.glide.signature;

import android.content.Context;

import androidx.annotation.NonNull;

import com.branoro.glide.GlideUtil;
import com.bumptech.glide.load.Key;

import java.security.MessageDigest;
import java.util.Objects;

/**
 * What a group's head is made of, as a cache key: the group, the members it shows
 * (McUri.getTopAccountString: "account@app", comma-separated) with the stamps of their heads
 * (GlideUtil.clearRequest renews one), and the user who sees it. When any of these changes, the
 * head is loaded (made) again.
 */
public class GroupAvatarSignature implements Key {
    private final String sid;
    private final String topAccounts;
    private final String uid;
    private final String stamps;

    public GroupAvatarSignature(Context context, String sid, String topAccounts, String uid) {
        this.sid = sid;
        this.topAccounts = topAccounts;
        this.uid = uid;
        StringBuilder stamps = new StringBuilder();
        if (topAccounts != null && !topAccounts.isEmpty()) {
            for (String account : topAccounts.split(",")) {
                int at = account.lastIndexOf('@');
                stamps.append(at < 0 ? GlideUtil.stamp(context, account, null)
                        : GlideUtil.stamp(context, account.substring(0, at), account.substring(at + 1))).append(',');
            }
        }
        this.stamps = stamps.toString();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((sid + "|" + topAccounts + "|" + uid + "|" + stamps).getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GroupAvatarSignature)) {
            return false;
        }
        GroupAvatarSignature other = (GroupAvatarSignature) o;
        return Objects.equals(sid, other.sid) && Objects.equals(topAccounts, other.topAccounts)
                && Objects.equals(uid, other.uid) && stamps.equals(other.stamps);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sid, topAccounts, uid, stamps);
    }
}
