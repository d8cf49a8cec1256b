package com.branoro.glide;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.branoro.connect.R;
import com.branoro.glide.signature.GroupAvatarSignature;
import com.branoro.glide.target.UserTarget;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.utils.AppUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.SidType;
import com.drarezo.muc.api.MucSdk;

import app.core.chat.session.sid.SidManager2;

/**
 * The app's image loads into views: contacts' heads (by uid and app key, McUri), groups' heads
 * (the group's own, or one made from its first members' heads), robot and module icons, and a
 * contact's organisation record into a UserTarget.
 * A contact's head is cached under a stamp kept per user: clearRequest renews the stamp, so the
 * next load asks the server again (the user's head photo changed). A group head made from
 * members' heads keeps their stamps in its signature, so it is made again too.
 */
public final class GlideUtil {
    private static final String STAMPS = "glide_head_stamps";

    private GlideUtil() {
    }

    public static void createContactHead(ImageView imageView, String uid, String appKey) {
        createContactHead(imageView, uid, appKey, false, null);
    }

    /**
     * @param circle crop the head to a circle
     */
    public static void createContactHead(ImageView imageView, String uid, String appKey, boolean circle,
                                         @Nullable RequestListener<Drawable> listener) {
        RequestBuilder<Drawable> request = Glide.with(imageView)
                .load(TextUtils.isEmpty(uid) ? null : McUri.toUserUri(uid, appKey).build())
                .signature(new ObjectKey(stamp(imageView.getContext(), uid, appKey)))
                .placeholder(R.drawable.mc_ic_default_head)
                .error(R.drawable.mc_ic_default_head)
                .listener(listener);
        (circle ? request.circleCrop() : request).into(imageView);
    }

    /**
     * The head of the message's sender; in the file-transfer session (the user's own devices)
     * the file-transfer icon.
     */
    public static void createContactHead(ImageView imageView, IMMessage message) {
        if (SidManager2.getInstance().getType(message.getSId()) == SidType.FILE_TRANSFER) {
            Glide.with(imageView).clear(imageView);
            imageView.setImageResource(R.drawable.p_session_file_tran);
        } else {
            createContactHead(imageView, message.getFId(), message.getfApp());
        }
    }

    public static void loadContactHead(ImageView imageView, OrganizationUser user, @Nullable RequestListener<Drawable> listener) {
        createContactHead(imageView, user.getUid(), user.getAppkey(), false, listener);
    }

    /**
     * Loads the user's organisation record (kept ones first, else from the org server) into the
     * target, as long as the target's view is not given another load.
     */
    public static void loadContactInfo(UserTarget<?> target, @Nullable OrgRequestHeaderBuilder builder, String uid, String appKey) {
        Glide.with(target.getView())
                .as(OrganizationUser.class)
                .load(new UserInfoLoader.User(uid, McUri.appKey(appKey), builder))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .override(Target.SIZE_ORIGINAL)
                .into(target);
    }

    public static void loadGroupHead(ImageView imageView, TeamInfo team) {
        loadGroupHead(imageView, team, false);
    }

    /**
     * @param circle crop the head to a circle
     */
    public static void loadGroupHead(ImageView imageView, TeamInfo team, boolean circle) {
        RequestBuilder<Drawable> request = Glide.with(imageView)
                .load(McUri.toGroupUri(team).build())
                .signature(new GroupAvatarSignature(imageView.getContext(), team.getTeam_id(),
                        McUri.getTopAccountString(team), MucSdk.uid()))
                .placeholder(R.drawable.mc_ic_default_group_head)
                .error(R.drawable.mc_ic_default_group_head);
        (circle ? request.circleCrop() : request).into(imageView);
    }

    /**
     * A group head at this address (a group type's or a session's icon).
     */
    public static void loadGroupHead(ImageView imageView, String url) {
        Glide.with(imageView)
                .load(url)
                .placeholder(R.drawable.mc_ic_default_group_head)
                .error(R.drawable.mc_ic_default_group_head)
                .into(imageView);
    }

    /**
     * @param circle crop the icon to a circle
     */
    public static void loadRobotImgUrl(ImageView imageView, String url, boolean circle) {
        RequestBuilder<Drawable> request = Glide.with(imageView)
                .load(url)
                .placeholder(R.drawable.mc_ic_default_head)
                .error(R.drawable.mc_ic_default_head);
        (circle ? request.circleCrop() : request).into(imageView);
    }

    public static void loadModuleIcon(@Nullable ImageView imageView, @Nullable String url) {
        if (imageView == null) {
            return;
        }
        Glide.with(imageView)
                .load(url)
                .placeholder(R.drawable.p_app_module_icon)
                .error(R.drawable.p_app_module_icon)
                .into(imageView);
    }

    /**
     * Forgets the user's cached head: the next load asks the server again.
     */
    public static void clearRequest(Context context, String uid, @Nullable String appKey) {
        stamps(context).edit().putLong(stampKey(uid, appKey), System.currentTimeMillis()).apply();
    }

    /**
     * Clears every cached image: the memory cache now, the disk cache on a background thread.
     */
    public static void clear(Context context) {
        Context app = context.getApplicationContext();
        Glide.get(app).clearMemory();
        AppUtil.appPool().scheduleDirect(() -> Glide.get(app).clearDiskCache());
    }

    /**
     * The stamp of the user's head (0 until clearRequest renews it).
     */
    public static long stamp(Context context, String uid, @Nullable String appKey) {
        return stamps(context).getLong(stampKey(uid, appKey), 0L);
    }

    private static String stampKey(String uid, @Nullable String appKey) {
        return uid + "@" + McUri.appKey(appKey);
    }

    private static SharedPreferences stamps(Context context) {
        return context.getApplicationContext().getSharedPreferences(STAMPS, Context.MODE_PRIVATE);
    }
}
