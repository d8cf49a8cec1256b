/*
 * Implements user-related IM operations in two styles. Online-status queries run synchronously
 * through a prepared request: they return null when the request fails, or else parse the response.
 * The access and network-config checks return the shared REST helper's Rx Observables unchanged.
 * Subscribe, unsubscribe and focus-friend calls return at once; then, on an IO coroutine, each
 * builds a one-entry request, encodes it to bytes and pushes it over the chat connection, but only
 * while the client reports a successful login. PC online state is read from a shared singleton.
 */
package com.drarezo.im.impl

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.drarezo.im.api.MIMClient
import com.drarezo.im.api.exception.ImResponseException
import com.drarezo.im.api.manager.UserManager
import com.drarezo.im.api.model.OnlineStatusUser
import com.drarezo.im.api.model.UserCfgNetwork
import com.drarezo.im.api.model.UserOnlineStatus
import com.drarezo.im.api.type.StatusCode
import com.drarezo.im.api.utils.ImTextUtils
import com.drarezo.im.core.request.AddFocusFriendReq
import com.drarezo.im.core.request.AddFocusFriendReq.Companion.AddFocusFriendEntity
import com.drarezo.im.core.request.SubscribeGroupStatusReq
import com.drarezo.im.core.request.SubscribeGroupStatusReq.Companion.SubscribeGroupStatusEntity
import com.drarezo.im.network.ImRequest
import com.drarezo.im.rest.ImRestHelper
import com.drarezo.im.rest.ImResult
import app.core.im.client.chat.ChatManagerProvider
import app.core.im.util.JsonFields
import app.core.im.message.PcStatus
import app.core.im.message.RequestEncoder
import io.reactivex.Observable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class UserManagerImpl: UserManager {
    @Throws(ImResponseException::class)
    override fun refreshOnlineStatus(uid: String?, appkey: String?): UserOnlineStatus? {
        // Both ids are wrapped in one-element arrays, so the query covers a single user. A failed
        // request yields null rather than an exception.
        return ImRequest.prepareRefreshOnlineStatus(arrayOf(uid), arrayOf(appkey)).let {
            if (it.isFailed) {
                null
            } else {
                it.response()?.data?.run {
                    // The "users" array is scanned in order, and each element is parsed with a new
                    // Gson. The first element whose username equals uid is returned from the whole
                    // function, so later matches are ignored. If data or the array is absent, or
                    // nothing matches, control falls through to null.
                    JsonFields.getJsonArray(this, "users")?.forEach { element ->
                        element?.run {
                            val user = Gson().fromJson(this, UserOnlineStatus::class.java)
                            if (ImTextUtils.equals(uid, user.username)) {
                                return user
                            }
                        }
                    }
                }
                null
            }
        }
    }

    @Throws(ImResponseException::class)
    override fun refreshOnlineStatus(users: Array<String>?, appkeys: Array<String>?): OnlineStatusUser? {
        return ImRequest.prepareRefreshOnlineStatus(users, appkeys).let {
            if (it.isFailed) {
                null
            } else {
                // Unlike the single-user overload, the whole response is parsed as one
                // OnlineStatusUser with no filtering by username.
                it.parse(OnlineStatusUser::class.java)
            }
        }
    }

    override fun getAccess(): Observable<JsonElement> {
        return ImRestHelper.getInstance().appAccess
    }

    override fun checkCfgNetwork(): Observable<ImResult<UserCfgNetwork>>? {
        return ImRestHelper.getInstance().cfgNetwork
    }

    override fun getUserAppAccessByUid(appKey: String?, uid: String?): Observable<JsonElement>? {
        return ImRestHelper.getInstance().getUserAppAccessByUid(appKey,uid)
    }

    override fun subscribeGroupStatus(
        account: String,
        appkey: String,
        teamId: String
    ) {
        // The method returns before anything is sent. runCatching swallows any exception from
        // encoding or sending, so the caller never sees a failure.
        CoroutineScope(Dispatchers.IO).launch {
            runCatching {
                // When the client is not logged in, the request is dropped, not queued or retried.
                if (MIMClient.getStatus() == StatusCode.LOGIN_SUCCESS) {
                    // true marks a subscribe. unsubscribeGroupStatus sends the same entity with
                    // false.
                    val data = SubscribeGroupStatusReq(true)
                    data.data.list.add(
                        SubscribeGroupStatusEntity(
                            account, appkey, teamId
                        )
                    )
                    val buffer = RequestEncoder.encode(data)
                    ChatManagerProvider.instance().sendBytes(buffer)
                }
            }
        }
    }

    override fun unsubscribeGroupStatus(
        account: String,
        appkey: String,
        teamId: String
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            runCatching {
                if (MIMClient.getStatus() == StatusCode.LOGIN_SUCCESS) {
                    val data = SubscribeGroupStatusReq(false)
                    data.data.list.add(
                        SubscribeGroupStatusEntity(
                            account, appkey, teamId
                        )
                    )
                    val buffer = RequestEncoder.encode(data)
                    ChatManagerProvider.instance().sendBytes(buffer)
                }
            }
        }
    }

    override fun addFocusFriend(fId: String, fAppkey: String, toId: String, toAppkey: String) {
        CoroutineScope(Dispatchers.IO).launch {
            runCatching {
                if (MIMClient.getStatus() == StatusCode.LOGIN_SUCCESS) {
                    // The single entity pairs the source id and appkey with the target id and
                    // appkey, in that order.
                    val data = AddFocusFriendReq()
                    data.data.list.add(
                        AddFocusFriendEntity(
                            fId, fAppkey, toId, toAppkey
                        )
                    )
                    val buffer = RequestEncoder.encode(data)
                    ChatManagerProvider.instance().sendBytes(buffer)
                }
            }
        }
    }

    /**
     * This is evaluated on every call, so it reflects the singleton's current value rather than a
     * cached one.
     */
    override fun isPcOnline(): Boolean =
        PcStatus.instance.isOnline
}
