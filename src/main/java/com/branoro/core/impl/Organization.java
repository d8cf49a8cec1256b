package com.branoro.core.impl;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.drarezo.http.error.McHttpException;
import com.drarezo.http.result.Result;
import com.branoro.IOrgContext;
import com.branoro.core.OrgClient;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationUser;
import com.branoro.model.PagerUserData;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.rest.error.PageNotFoundException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.core.http.client.HttpClientFactory;
import io.reactivex.Observable;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The organisation as the app sees it: departments, their users and sub-departments, and users
 * by uid or employee id, from the org server of the host (the Application, an IOrgContext), as
 * the signed-in user of the host may see them. Lists come as Cursors: a department's children
 * are its users (rows with a "uid" column) followed by its sub-departments (rows with an "id"
 * column); each column is a field of OrganizationUser or OrganizationDepart. The org server
 * gives users whole: the OrgRequestHeaderBuilder (how much to ask for) that calls take tells
 * nothing of itself, so it chooses nothing.
 */
public class Organization {
    /**
     * The org server's answer to a page that is not (or no longer) there.
     */
    private static final int CODE_PAGE_NOT_FOUND = 404;
    private static final int PAGE_SIZE = 50;
    private static final String[] USER_COLUMNS = {"uid", "appkey", "empId", "departmentNumber", "cn", "nameEn", "py",
            "mobile", "telephonenumber", "mail", "departmentName", "departmentPathName", "positionname", "extras",
            "contactExtras", "privateExtras"};
    private static final String[] DEPT_COLUMNS = {"id", "name", "empCount", "hasSubs"};

    private static Organization instance;

    private final IOrgContext orgContext;
    private final Gson gson = new Gson();
    /**
     * The top of the tree: no id, no name; its children are the top departments.
     */
    private final OrganizationDepart root = new OrganizationDepart();
    /**
     * The users loaded so far, by uid.
     */
    private final Map<String, OrganizationUser> users = new ConcurrentHashMap<>();
    private OrgClient orgClient;
    private String configContactAccess;

    private Organization(IOrgContext orgContext) {
        this.orgContext = orgContext;
        configContactAccess = orgContext.getContactAccessList();
    }

    public static synchronized Organization getInstance(Context context) {
        if (instance == null) {
            instance = new Organization((IOrgContext) context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The org server's calls, made as the host's signed-in user (headers accessToken, uid, empId,
     * appKey).
     */
    public synchronized OrgClient getOrgClient() {
        if (orgClient == null) {
            OkHttpClient.Builder client = new OkHttpClient.Builder().addInterceptor(chain -> {
                Request.Builder request = chain.request().newBuilder()
                        .header("accessToken", orgContext.getAccessToken())
                        .header("uid", orgContext.getUid())
                        .header("empId", orgContext.getEmpId())
                        .header("appKey", orgContext.getBaseAppKey());
                return chain.proceed(request.build());
            });
            orgClient = new HttpClientFactory.Builder().baseUrl(orgContext.getOrgServerUrl()).client(client)
                    .create(OrgClient.class);
        }
        return orgClient;
    }

    /**
     * Points the organisation at the host's current user and org server again (after a logout):
     * a new client, and nothing kept of the last user's.
     */
    public synchronized void redirect() {
        orgClient = null;
        users.clear();
        configContactAccess = orgContext.getContactAccessList();
    }

    /**
     * Forgets the users loaded so far (what the signed-in user may see changed).
     */
    public void reset() {
        users.clear();
    }

    /**
     * The host's contact-access list that what is loaded was loaded under.
     */
    public String getConfigContactAccess() {
        return configContactAccess;
    }

    /**
     * Takes on the host's current contact-access list, forgetting what was loaded under the last
     * one; gives whether the host is granted the organisation.
     */
    public Observable<Boolean> accessFilter() {
        return Observable.fromCallable(() -> {
            configContactAccess = orgContext.getContactAccessList();
            users.clear();
            return orgContext.granted();
        });
    }

    public OrganizationDepart getRoot() {
        return root;
    }

    public Observable<OrganizationUser> getUser(OrgRequestHeaderBuilder builder, String uid, String appkey) {
        return getOrgClient().getUser(uid, null, appkey, null).map(this::unwrap).doOnNext(this::keep);
    }

    /**
     * The user with this employee id, in the department deptId (null: the user's first one).
     */
    public Observable<OrganizationUser> getUser5(OrgRequestHeaderBuilder builder, String empId, String appKey, String deptId) {
        return getOrgClient().getUser(null, empId, appKey, deptId).map(this::unwrap).doOnNext(this::keep);
    }

    /**
     * The users uids[i] (of app appkeys[i]) and those of the employee ids empIds; unknown ones are
     * left out.
     */
    public Observable<List<OrganizationUser>> getUsers(String[] uids, String[] appkeys, String[] empIds) {
        JsonObject body = new JsonObject();
        body.add("uids", gson.toJsonTree(uids));
        body.add("appkeys", gson.toJsonTree(appkeys));
        body.add("empIds", gson.toJsonTree(empIds));
        return getOrgClient().getUsers(body).map(this::unwrap).doOnNext(list -> {
            for (OrganizationUser user : list) {
                keep(user);
            }
        });
    }

    /**
     * The users of these uids, those not loaded yet asked from the org server; blocks.
     */
    public List<OrganizationUser> getUsersByIds(String[] uids) {
        List<String> missing = new ArrayList<>();
        for (String uid : uids) {
            if (!users.containsKey(uid)) {
                missing.add(uid);
            }
        }
        if (!missing.isEmpty()) {
            String[] appkeys = new String[missing.size()];
            Arrays.fill(appkeys, orgContext.getBaseAppKey());
            getUsers(missing.toArray(new String[0]), appkeys, new String[0]).blockingFirst();
        }
        List<OrganizationUser> found = new ArrayList<>();
        for (String uid : uids) {
            OrganizationUser user = users.get(uid);
            if (user != null) {
                found.add(user);
            }
        }
        return found;
    }

    /**
     * The path of the department deptId: the departments from the top down to it; empty when
     * there is no such department.
     */
    public Observable<List<OrganizationDepart>> getDepartments(String deptId) {
        return getOrgClient().getDeptPath(deptId).map(this::unwrap);
    }

    /**
     * The path of the user's department (empty when the user has none).
     */
    public Observable<List<OrganizationDepart>> deptsAndEmpsInit(OrgRequestHeaderBuilder builder, OrganizationUser user, int type) {
        if (TextUtils.isEmpty(user.getDeptId())) {
            return Observable.just(Collections.emptyList());
        }
        return getDepartments(user.getDeptId());
    }

    /**
     * All the children of the department: its users, then its sub-departments. The org server
     * has one kind of contacts, so type (the contacts' kind) chooses nothing.
     */
    public Observable<Cursor> getChildrenCursor(OrgRequestHeaderBuilder builder, OrganizationDepart depart, int type) {
        return getOrgClient().getChildren(depart.getDeptId(), 0, 0, false)
                .map(this::unwrap)
                .map(data -> cursor(data.getUsers(), data.getDeparts()));
    }

    /**
     * The sub-departments of the department.
     */
    public Observable<Cursor> getChildrenDeptCursor(OrganizationDepart depart, int type) {
        return getOrgClient().getChildren(depart.getDeptId(), 0, 0, true)
                .map(this::unwrap)
                .map(data -> cursor(null, data.getDeparts()));
    }

    /**
     * Loads page page of the department's children into storage (page 1 when storage held
     * another department; nothing when page is 0) and gives all of them loaded so far. A failed
     * page fails the stream when storage says to throw or nothing is loaded yet; otherwise it is
     * kept in storage, which then ends its paging.
     */
    public Observable<Cursor> getChildrenCursorByPage(PagerUserData.Storage storage, OrgRequestHeaderBuilder builder,
                                                      OrganizationDepart depart, int page, int type) {
        String deptId = depart.getDeptId();
        return Observable.defer(() -> {
            int load = page;
            synchronized (storage) {
                if (!storage.holds(deptId)) {
                    storage.start(deptId);
                    load = 1;
                }
                if (load <= 0) {
                    return Observable.just(cursor(storage));
                }
            }
            final int loading = load;
            return getOrgClient().getChildren(deptId, loading, PAGE_SIZE, false)
                    .map(result -> {
                        if (result.getCode() == CODE_PAGE_NOT_FOUND) {
                            throw new PageNotFoundException();
                        }
                        return unwrap(result);
                    })
                    .map(data -> {
                        synchronized (storage) {
                            // a page loaded twice (a scroll while the first load ran) is added once
                            if (storage.holds(deptId) && storage.getPage() == loading) {
                                storage.add(data);
                            }
                            return cursor(storage);
                        }
                    })
                    .onErrorResumeNext((Throwable e) -> {
                        synchronized (storage) {
                            if (storage.isThrowException() || !storage.holds(deptId) || storage.isEmpty()) {
                                return Observable.error(e);
                            }
                            storage.setException(e);
                            return Observable.just(cursor(storage));
                        }
                    });
        });
    }

    private <T> T unwrap(Result<T> result) throws McHttpException {
        if (!result.isSuccess() || result.getData() == null) {
            throw new McHttpException(result.getCode(), result.getMsg());
        }
        return result.getData();
    }

    private void keep(OrganizationUser user) {
        users.put(user.getUid(), user);
    }

    private Cursor cursor(PagerUserData.Storage storage) {
        return cursor(storage.getUsers(), storage.getDeparts());
    }

    /**
     * Users first, then departments; a part with no rows is left out, so that an empty cursor
     * has no "uid" column.
     */
    private Cursor cursor(List<OrganizationUser> userList, List<OrganizationDepart> departList) {
        List<Cursor> parts = new ArrayList<>(2);
        if (userList != null && !userList.isEmpty()) {
            parts.add(rows(USER_COLUMNS, userList));
        }
        if (parts.isEmpty() || departList != null && !departList.isEmpty()) {
            parts.add(rows(DEPT_COLUMNS, departList == null ? Collections.emptyList() : departList));
        }
        return new MergeCursor(parts.toArray(new Cursor[0]));
    }

    private MatrixCursor rows(String[] columns, List<?> beans) {
        MatrixCursor cursor = new MatrixCursor(columns, beans.size());
        for (Object bean : beans) {
            JsonObject json = gson.toJsonTree(bean).getAsJsonObject();
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                JsonElement value = json.get(columns[i]);
                row[i] = value == null || value.isJsonNull() ? null
                        : value.getAsJsonPrimitive().isNumber() ? (Object) value.getAsLong() : value.getAsString();
            }
            cursor.addRow(row);
        }
        return cursor;
    }
}
