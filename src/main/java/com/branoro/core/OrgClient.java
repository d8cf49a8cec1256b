package com.branoro.core;

import com.google.gson.JsonObject;
import com.drarezo.http.result.Result;
import com.branoro.model.BaseOrganizationUser;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationUser;
import com.branoro.model.PagerUserData;
import com.branoro.model.PersonalExtInfo;
import com.branoro.model.VCardExtInfo;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The org server's REST calls (relative to IOrgContext.getOrgServerUrl()).
 */
public interface OrgClient {

    /**
     * The signed-in user's own places in the organisation.
     */
    @GET("user/access")
    Observable<Result<List<BaseOrganizationUser>>> getUserAccessList();

    /**
     * Which fields of the card of the user with this employee id the signed-in user may see,
     * named in lang.
     */
    @GET("user/detailAccess")
    Observable<Result<VCardExtInfo>> checkUserDetailAccess(@Query("lang") String lang, @Query("empId") String empId);

    @GET("user/extInfo")
    Observable<Result<PersonalExtInfo>> getPersonalExtInfoObservable(@Query("appKey") String appKey, @Query("uid") String uid);

    /**
     * The user with this uid, or with this employee id, in the department deptId (null: the
     * user's first department).
     */
    @GET("user/get")
    Observable<Result<OrganizationUser>> getUser(@Query("uid") String uid,
                                                 @Query("empId") String empId, @Query("appkey") String appkey,
                                                 @Query("deptId") String deptId);

    /**
     * The users of body {"uids": [..], "appkeys": [..], "empIds": [..]} (uids[i] with appkeys[i];
     * and the users of those employee ids); the unknown ones are left out.
     */
    @POST("user/list")
    Observable<Result<List<OrganizationUser>>> getUsers(@Body JsonObject body);

    /**
     * The departments from the top of the organisation down to this one; empty when there is no
     * such department.
     */
    @GET("dept/path")
    Observable<Result<List<OrganizationDepart>>> getDeptPath(@Query("deptId") String deptId);

    /**
     * The children of the department deptId (null: the top departments): page (from 1) of the
     * users by pageSize with, on page 1, the sub-departments; page 0 gives all in one page.
     * onlyDept leaves the users out.
     */
    @GET("dept/children")
    Observable<Result<PagerUserData>> getChildren(@Query("deptId") String deptId,
                                                  @Query("page") int page, @Query("pageSize") int pageSize,
                                                  @Query("onlyDept") boolean onlyDept);

    /**
     * The users and the departments whose name holds keyword (the users and departs of the
     * answer).
     */
    @GET("search")
    Observable<Result<PagerUserData>> search(@Query("keyword") String keyword);
}
