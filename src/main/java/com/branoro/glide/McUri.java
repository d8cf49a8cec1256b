package com.branoro.glide;

import android.net.Uri;
import android.text.TextUtils;

import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.Member;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.im.api.utils.ImMessageFileHelper;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.util.BuildConfigHelper;

import java.util.ArrayList;
import java.util.List;

import app.core.im.sdk.manager.TeamManager;

/**
 * The addresses of the app's images: a user's head photo on the server (by uid and app key),
 * and a group's head: the one set for the group (its headinfo), or else "mcgroup://team/<id>",
 * which GroupHeadLoader makes from the heads of the group's first members.
 */
public final class McUri {
    static final String GROUP_SCHEME = "mcgroup";
    /**
     * How many members a made group head shows.
     */
    static final int TOP_COUNT = 4;

    private McUri() {
    }

    static Uri.Builder toUserUri(String uid, String appKey) {
        Uri.Builder builder = Uri.parse(BuildConfigHelper.baseHost() + "muc/v5/app/emp/photo").buildUpon()
                .appendQueryParameter("uid", uid);
        String app = appKey(appKey);
        return app == null ? builder : builder.appendQueryParameter("appKey", app);
    }

    public static Uri.Builder toGroupUri(TeamInfo team) {
        if (!TextUtils.isEmpty(team.getHeadinfo())) {
            return Uri.parse(team.getHeadinfo()).buildUpon();
        }
        return new Uri.Builder().scheme(GROUP_SCHEME).authority("team").appendPath(team.getTeam_id());
    }

    /**
     * The members a made head of the team shows, as the local tables hold them now:
     * "account@app" of each, comma-separated ("" when none is stored yet).
     */
    public static String getTopAccountString(TeamInfo team) {
        List<Member> members;
        try {
            members = top(TeamManager.getInstance().getMembers(team.getTeam_id(), DataFetchType.LOCAL));
        } catch (Exception e) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        for (Member member : members) {
            if (text.length() > 0) {
                text.append(',');
            }
            text.append(member.getAccount()).append('@').append(appKey(member.getAccountApp()));
        }
        return text.toString();
    }

    static List<Member> top(List<Member> members) {
        List<Member> top = new ArrayList<>(TOP_COUNT);
        for (Member member : members) {
            if (top.size() == TOP_COUNT) {
                break;
            }
            if (!TextUtils.isEmpty(member.getAccount())) {
                top.add(member);
            }
        }
        return top;
    }

    /**
     * The app key a user without one belongs to: the signed-in user's.
     */
    static String appKey(String appKey) {
        return TextUtils.isEmpty(appKey) ? MucSdk.appKey() : appKey;
    }

    /**
     * The address of a message's file (an image, a video): "mcim://file/<file id>" with the
     * message's sid and mid; ImageViewerActivity shows the images so named.
     */
    public static Uri.Builder toImUri(IMMessage message) {
        return new Uri.Builder().scheme("mcim").authority("file").appendPath(String.valueOf(ImMessageFileHelper.id(message)))
                .appendQueryParameter("sid", message.getSId())
                .appendQueryParameter("mid", message.getMid());
    }
}
