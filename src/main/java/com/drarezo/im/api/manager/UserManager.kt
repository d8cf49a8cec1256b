/*
 * Declares user-side IM operations: fetching access data, following a friend's or a group's online
 * events, and reporting client configuration. The deprecated online-status calls return their
 * result directly and signal a failed response by throwing ImResponseException. The newer calls
 * return Observables that the caller must subscribe to. The implementation is obtained through
 * get(), which asks MIMClient.
 */
package com.drarezo.im.api.manager

import com.google.gson.JsonElement
import com.drarezo.im.api.MIMClient
import com.drarezo.im.api.exception.ImResponseException
import com.drarezo.im.api.model.OnlineStatusUser
import com.drarezo.im.api.model.UserCfgNetwork
import com.drarezo.im.api.model.UserOnlineStatus
import com.drarezo.im.rest.ImResult
import io.reactivex.Observable

/**
 * 用户相关功能管理
 */
interface UserManager {

    /**
     * 用户批量获取接口，如果本地没有会从后台拿取。在线接口。
     *
     * @param appkeys appkey
     * @param uid     用户id
     */
    fun getUserAppAccessByUid(appkeys: String?, uid: String?): Observable<JsonElement>?

    /**
     * 获取自己的用户资料
     */
    fun getAccess(): Observable<JsonElement>?

    /**
     * 添加焦点好友，指定用户的上下线事件将会推送过来的好友。
     */
    fun addFocusFriend(fId: String, fAppkey: String, toId: String, toAppkey: String)

    /**
     * 是否PC在线
     *
     * @return true是PC在线
     */
    @Deprecated("")
    fun isPcOnline(): Boolean

    /**
     * Single-user counterpart of the batch refresh below. It returns the status directly rather
     * than through an Observable, so callers must handle ImResponseException themselves.
     */
    @Deprecated("")
    @Throws(ImResponseException::class)
    fun refreshOnlineStatus(uid: String?, appkey: String?): UserOnlineStatus?

    /**
     * 刷新用户在线状态接口
     *
     * @param users   账号
     * @param appkeys appkey
     */
    @Deprecated("")
    @Throws(ImResponseException::class)
    fun refreshOnlineStatus(users: Array<String>?, appkeys: Array<String>?): OnlineStatusUser?

    /**
     * 上报app状态和APNs Token，APNs cert编号, APNs 同步过时间戳(es接口)
     */
    fun checkCfgNetwork(): Observable<ImResult<UserCfgNetwork>>?

    /**
     * 订阅群聊用户信息
     *
     * @param account app账号
     * @param appkey  appkey
     * @param teamId  群组ID
     */
    fun subscribeGroupStatus(account: String, appkey: String, teamId: String)

    /**
     * 取消订阅群聊用户信息
     *
     * @param account app账号
     * @param appkey  appkey
     * @param teamId  群组ID
     */
    fun unsubscribeGroupStatus(account: String, appkey: String, teamId: String)

    companion object {
        // JvmStatic gives Java callers a static UserManager.get().
        @JvmStatic
        fun get(): UserManager = MIMClient.getManager(UserManager::class.java)
    }
}
