/*
 * Loads a team's members, records the logged-in user among them, optionally drops non-managers and
 * the group assistant, and fetches organization data in batches of up to 200 for members missing
 * from the local user table. It then emits the members as sorted selection items. The filtered
 * list is kept in cacheMembers and the matching user in currentMember. Both are shared state that
 * each fetch overwrites and that destroy only partly clears.
 */
package com.drarezo.session.bean

import android.content.Context
import android.text.TextUtils

import app.core.im.sdk.manager.TeamManager

import com.drarezo.base.BaseApplication
import com.drarezo.contacts.choose.item.MemberSelectedItem
import com.drarezo.im.api.MIMClient
import com.drarezo.im.api.model.Member
import com.drarezo.im.api.type.DataFetchType
import com.drarezo.log.MLog
import com.drarezo.util.StringUtils
import com.branoro.connect.R
import com.branoro.database.factory.OrgDaoFactory
import com.branoro.core.impl.Organization
import com.github.stuxuhai.jpinyin.PinyinFormat
import com.github.stuxuhai.jpinyin.PinyinHelper
import com.branoro.model.OrganizationUser

import app.rx.lifecycle.ListTransformer

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlin.jvm.JvmStatic

object MemberUserLiveData {
    @JvmStatic
    var cacheMembers: List<Member> = emptyList()
    @JvmStatic
    var currentMember: Member? = null

    // Splits source into n consecutive chunks whose sizes differ by at most one
    fun <T> averageAssign(source: List<T>, n: Int): List<List<T>> {
        val result = mutableListOf<List<T>>()
        var remain: Int
        // Worked case: 7 items with n = 3 give number 2 and remain 1, so the chunks are subList
        // views [0,3), [3,5) and [5,7), sizes 3, 2, 2; the first remain chunks take one extra item
        // and offset shifts every later start.
        val number = source.size / n
        remain = source.size % n
        var offset = 0
        (0 until n).forEach { i ->
            val value = if (remain > 0) {
                val value = source.subList(i * number + offset, (i + 1) * number + offset + 1)
                remain -= 1
                offset += 1
                value
            } else {
                source.subList(i * number + offset, (i + 1) * number + offset)
            }
            result.add(value)
        }
        return result
    }

    private fun createMultiUsersObservable(context: Context, sid: String, remoteData: Boolean, onlyManager: Boolean, hasGroupAssistant: Boolean): Observable<List<MemberSelectedItem>> {
        return Observable.fromCallable {
            val memberList = TeamManager.getInstance().getMembers(sid, if (remoteData) DataFetchType.REMOTE else DataFetchType.LOCAL_REMOTE)
            val userAccounts = mutableListOf<String>()
            val accountApps = mutableListOf<String>()
            var member: Member
            val iterator = memberList.iterator()
            val groupAssistantAppKey = StringUtils.getStringByName(context, "group_assistant_app_key")
            while (iterator.hasNext()) {
                member = iterator.next()
                // An empty accountApp counts as the client's own app key, the same fallback
                // getCacheUser uses.
                if (TextUtils.equals(member.account, MIMClient.getUsername())) {
                    if (TextUtils.isEmpty(member.accountApp) || TextUtils.equals(member.accountApp, MIMClient.getAppKey())) {
                        currentMember = member
                    }
                }
                // Removal comes after the current-user check, so the current user is still
                // recorded even when filtered out as a non-manager.
                if (onlyManager && !member.isManager
                        || !hasGroupAssistant && TextUtils.equals(member.accountApp, groupAssistantAppKey)) {
                    iterator.remove()
                    continue
                }
                val accountApp = if (TextUtils.isEmpty(member.accountApp)) MIMClient.getAppKey() else member.accountApp
                // Only members missing from the local user table are queued; userAccounts and
                // accountApps are appended together so their indexes stay paired.
                if (getCacheUser(context, member) == null) {
                    userAccounts.add(member.account)
                    accountApps.add(accountApp)
                }
            }
            // Taken after filtering, so removed members are not in cacheMembers; a mutable copy,
            // since the member screen removes members from it.
            cacheMembers = memberList.toMutableList()
            Triple(memberList, userAccounts, accountApps)
        }.flatMap { triple ->
            val limitSize = 200
            // Ceiling division: 450 accounts give 449 / 200 + 1 = 3 batches, which averageAssign
            // splits 150, 150, 150.
            val batchCount = (triple.second.size - 1) / limitSize + 1
            val cacheUserObs = ArrayList<Observable<List<OrganizationUser>>>(batchCount)
            if (triple.second.isEmpty()) {
                // zip over an empty source list completes without emitting, so one empty list
                // keeps the chain emitting when every member is already cached.
                cacheUserObs.add(Observable.just(emptyList()))
            } else {
                val userAccountsBatches = averageAssign(triple.second, batchCount)
                // Splitting both lists with the same count keeps each account with its app key in
                // the same batch.
                val accountAppsBatches = averageAssign(triple.third, batchCount)
                for (i in userAccountsBatches.indices) {
                    // Each batch subscribes on the io scheduler, and zip emits only once every
                    // batch has produced its list.
                    cacheUserObs.add(Organization.getInstance(context).getUsers(userAccountsBatches[i].toTypedArray(), accountAppsBatches[i].toTypedArray(), emptyArray())
                            .subscribeOn(Schedulers.io()))
                }
            }

            Observable.zip<List<OrganizationUser>, List<OrganizationUser>>(cacheUserObs) {
                val allResult = mutableListOf<OrganizationUser>()
                it.forEach { list ->
                    if (list is Collection<*>) {
                        list.forEach { item ->
                            if (item is OrganizationUser) {
                                allResult.add(item)
                            }
                        }
                    }
                }
                allResult
            }.map {
                // The merged users are not passed on; sortMembers looks each member up again
                // through getCacheUser.
                sortMembers(triple.first)
            }
        }
    }


    @JvmStatic
    fun fetch(context: Context, sid: String, remoteData: Boolean): Observable<List<MemberSelectedItem>> {
        // Keeps every role and excludes the group assistant.
        return fetch(context, sid, remoteData, false, false)
    }

    @JvmStatic
    fun fetch(context: Context, sid: String, remoteData: Boolean, onlyManager: Boolean, hasGroupAssistant: Boolean): Observable<List<MemberSelectedItem>> {
        return createMultiUsersObservable(context, sid, remoteData, onlyManager, hasGroupAssistant)
    }

    fun getCacheUser(context: Context, member: Member): OrganizationUser? {
        val accountApp = if (TextUtils.isEmpty(member.accountApp)) MIMClient.getAppKey() else member.accountApp
        return OrgDaoFactory.getUserDao(context).searchUserByUid(member.account, accountApp)
    }


    @JvmStatic
    fun preCacheOrgUser(context: Context, transformer: ListTransformer<List<Member>>, sid: String) {
        Flowable.just(sid).map { TeamManager.getInstance().getMembers(it, DataFetchType.LOCAL_REMOTE) }
                .subscribeOn(Schedulers.io())
                .compose(transformer)
                .doOnNext {
                    // The lookup results are discarded; each member is only run through
                    // getCacheUser.
                    it.forEach { ui ->
                        getCacheUser(context, ui)
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ MLog.i("preCacheOrgUser success.") }) { MLog.e(it) }

    }

    fun destroy() {
        // cacheMembers keeps its last value.
        currentMember = null
    }

    fun sortMembers(members: List<Member>): List<MemberSelectedItem> {
        val nameList = mutableListOf<MemberSelectedItem>()
        val groupAssitantList = mutableListOf<MemberSelectedItem>()
        val groupAssitantAppKey = StringUtils.getStringByName(BaseApplication.getInstance(), "group_assistant_app_key")
        // inputPos counts owners and managers among members other than assistants, and becomes
        // the index where assistants are inserted after sorting; with one owner and one manager,
        // assistants land at index 2.
        var inputPos = 0
        for (member in members) {
            val cacheUser = getCacheUser(BaseApplication.getInstance(), member)
            if ((member.isOwner || member.isManager) && !TextUtils.equals(groupAssitantAppKey, member.accountApp)) {
                inputPos++
            }
            if (TextUtils.equals(groupAssitantAppKey, member.accountApp)) {
                groupAssitantList.add(MemberSelectedItem(member, cacheUser).apply {
                    alphaIndex = BaseApplication.getInstance().getString(R.string.p_session_group_setting_assistant)
                })
                continue
            }
            nameList.add(MemberSelectedItem(member, cacheUser).apply {
                if (cacheUser != null) {
                    // alphaIndex uses the cached user's pinyin, else the account when the team
                    // nickname is null or empty, else the nickname's toneless pinyin.
                    alphaIndex = cacheUser.getPy()
                } else if (member.nick_in_team == null || member.nick_in_team.isEmpty()) {
                    alphaIndex = member.account
                } else {
                    alphaIndex = PinyinHelper.convertToPinyinString(member.nick_in_team, "", PinyinFormat.WITHOUT_TONE)
                }
            })
        }
        // Uses MemberSelectedItem's natural ordering; assistants are held apart so they are placed
        // as a block rather than sorted in.
        nameList.sort()
        if (groupAssitantList.size > 0) {
            nameList.addAll(inputPos, groupAssitantList)
        }
        return nameList
    }
}
