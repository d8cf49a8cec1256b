package com.branoro.core.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.branoro.ConnectApplication;
import com.branoro.IOrgContext;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationUser;
import com.branoro.model.PagerUserData;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.drarezo.http.result.Result;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.model.LoginInfo;
import com.drarezo.util.BuildConfigHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import standin.server.StandInServer;

/**
 * The organisation tree from the stand-in server through Organization, as the contacts tab
 * loads it: the top departments, the path of a user's department, its users page by page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = OrganizationTreeTest.OrgHost.class)
public class OrganizationTreeTest {

    /**
     * The Application as the organisation's host (IOrgContext), signed in through MucSdk.
     */
    public static class OrgHost extends ConnectApplication implements IOrgContext {
        @NonNull
        @Override
        public Context getApplicationContext() {
            return this;
        }

        @NonNull
        @Override
        public String getUid() {
            return MucSdk.uid();
        }

        @NonNull
        @Override
        public String getAccessToken() {
            return MucSdk.accessToken();
        }

        @NonNull
        @Override
        public String getEmpId() {
            return MucSdk.empId();
        }

        @Override
        public String getContactAccessList() {
            return null;
        }

        @NonNull
        @Override
        public String getHost() {
            return BuildConfigHelper.api();
        }

        @NonNull
        @Override
        public String getOrgServerUrl() {
            return BuildConfigHelper.api() + "org/v5/app/";
        }

        @NonNull
        @Override
        public String getBaseAppKey() {
            return BuildConfigHelper.appKey();
        }

        @Override
        public int getOrgVersion() {
            return 1;
        }

        @Override
        public boolean isFullPathMode() {
            return true;
        }

        @Override
        public boolean isDebug() {
            return false;
        }

        @Override
        public boolean granted() {
            return true;
        }

        @Override
        public void reportException(Throwable e) {
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("connect.server", StandInServer.start(0).baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
        System.clearProperty("connect.server");
    }

    @Test
    public void topDepartmentsThenAUsersDepartmentAndItsUsers() {
        LoginInfo login = MucSdk.getInstance().pwdLogin("alice", "alice-pw-1").blockingFirst().getData();
        Result<LoginInfo> result = new Result<>();
        result.setData(login);
        MucSdk.getInstance().handlerResultListener(result);
        ShadowLooper.idleMainLooper();

        Organization organization = Organization.getInstance(RuntimeEnvironment.getApplication());
        OrgRequestHeaderBuilder builder = OrgRequestHeaderBuilder.max();

        Cursor top = organization.getChildrenCursor(builder, organization.getRoot(), 0).blockingFirst();
        assertEquals(1, top.getCount());
        assertTrue(top.moveToFirst());
        assertEquals(-1, top.getColumnIndex("uid"));
        assertEquals("d100", top.getString(top.getColumnIndex("id")));
        assertEquals(3, top.getInt(top.getColumnIndex("empCount")));
        top.close();

        OrganizationUser alice = organization.getUser5(builder, MucSdk.empId(), MucSdk.appKey(), null).blockingFirst();
        List<OrganizationDepart> path = organization.deptsAndEmpsInit(builder, alice, 0).blockingFirst();
        assertEquals(2, path.size());
        assertEquals("d100", path.get(0).getDeptId());
        assertEquals("d110", path.get(1).getDeptId());

        PagerUserData.Storage storage = new PagerUserData.Storage();
        Cursor rd = organization.getChildrenCursorByPage(storage, builder, path.get(1), storage.getPage(), 0).blockingFirst();
        assertEquals(2, rd.getCount());
        assertTrue(rd.moveToFirst());
        assertEquals("alice", rd.getString(rd.getColumnIndex("uid")));
        assertEquals("d110", rd.getString(rd.getColumnIndex("departmentNumber")));
        assertTrue(rd.moveToNext());
        assertEquals("bob", rd.getString(rd.getColumnIndex("uid")));
        assertEquals(0, storage.getPage());
        rd.close();
    }
}
