/*
 * Keeps one ContactBean for the current MUC uid: getInstance replaces it when the uid changes and
 * starts loadFriends, which fills the friend set in the background, while isFriend only reads that
 * set. addContacts and saveExist are static, share no state with it, and only build or start the
 * phone's contact screens.
 */
package com.branoro.bean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.drarezo.http.result.Result;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.interceptor.MucRestInterceptor;
import com.drarezo.util.BuildConfigHelper;
import com.branoro.model.OrganizationUser;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.core.http.client.HttpClientFactory;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import retrofit2.http.GET;

/**
 * The signed-in user's contacts: the friends the MUC server lists for the user (loaded once per
 * signed-in user, the first time it is asked for), and saving a colleague into the phone's own
 * contacts.
 */
public final class ContactBean {
    /**
     * Read and replaced only inside the synchronized getInstance, so two threads cannot create two
     * instances for one uid.
     */
    private static ContactBean instance;

    private final String uid;
    /** uid + "@" + appKey of each friend */
    private final Set<String> friends = ConcurrentHashMap.newKeySet();

    private interface FriendClient {
        @GET("friend/list")
        Observable<Result<List<Friend>>> friendList();
    }

    private static final class Friend {
        String uid;
        String appKey;
    }

    private ContactBean(String uid) {
        this.uid = uid;
    }

    public static synchronized ContactBean getInstance(Context context) {
        String uid = MucSdk.uid();
        // TextUtils.equals also compares null with null, so a repeat call for the same uid reuses
        // the instance and does not ask the server again.
        if (instance == null || !TextUtils.equals(instance.uid, uid)) {
            instance = new ContactBean(uid);
            // With an empty uid nobody is signed in: no request is made and isFriend answers false
            // for everyone.
            if (!uid.isEmpty()) {
                instance.loadFriends();
            }
        }
        return instance;
    }

    /**
     * The answer arrives later on an io thread, so isFriend can return false for a real friend
     * until then. A failed request is only logged and is not repeated until the uid changes.
     */
    private void loadFriends() {
        new HttpClientFactory.Builder()
                .baseUrl(BuildConfigHelper.api() + "muc/v5/app/")
                .client(new OkHttpClient.Builder().addNetworkInterceptor(new MucRestInterceptor()))
                .create(FriendClient.class)
                .friendList()
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                    // A failed result or one without data leaves the set empty.
                    if (result.isSuccess() && result.getData() != null) {
                        for (Friend friend : result.getData()) {
                            // The key must match isFriend's format: uid "u1" with appKey "k1" is
                            // stored as "u1@k1".
                            friends.add(friend.uid + "@" + friend.appKey);
                        }
                    }
                }, MLog::e);
    }

    public boolean isFriend(String uid, String appKey) {
        return friends.contains(uid + "@" + appKey);
    }

    /**
     * The phone's screen that creates a contact, filled in with the colleague's name, the chosen
     * number, mail address, department and position.
     */
    public static Observable<Intent> addContacts(Context context, OrganizationUser user, String phone) {
        // The intent is built only when the caller subscribes, so it can be built off the main
        // thread.
        return Observable.fromCallable(() -> {
            Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
            intent.putExtra(ContactsContract.Intents.Insert.NAME, user.getCn());
            // Empty values are left out rather than passed to the contact screen as blank fields.
            if (!TextUtils.isEmpty(phone)) {
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
            }
            if (!TextUtils.isEmpty(user.getMail())) {
                intent.putExtra(ContactsContract.Intents.Insert.EMAIL, user.getMail());
            }
            if (!TextUtils.isEmpty(user.getDepartmentName())) {
                intent.putExtra(ContactsContract.Intents.Insert.COMPANY, user.getDepartmentName());
            }
            if (!TextUtils.isEmpty(user.getPositionname())) {
                intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, user.getPositionname());
            }
            return intent;
        });
    }

    /**
     * Opens the phone's contact picker to add the number to a contact it already has.
     */
    public static void saveExist(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
