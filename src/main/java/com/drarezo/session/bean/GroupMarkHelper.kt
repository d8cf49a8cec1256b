package com.drarezo.session.bean

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.drarezo.im.api.model.GroupTypeInfo
import com.drarezo.im.api.type.DataFetchType
import com.drarezo.im.rest.ImRestHelper
import com.drarezo.log.MLog
import com.branoro.connect.R
import app.core.im.sdk.manager.TeamManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * The group types (common group, department group, the company's own kinds) and the marks they
 * put after a group's name: the type's icon, drawn at the end of the name's TextView. A department
 * group takes the department type (10); another group the type whose id its client_custom names
 * as "group_type_id"; the common type (0) has no mark.
 */
object GroupMarkHelper {
    private const val TYPE_COMMON = 0
    private const val TYPE_DEPARTMENT = 10

    /** The payload an adapter passes to notifyItemChanged when only a row's group mark changed. */
    private const val MARK_PAYLOAD = 1000

    @Volatile
    private var groupTypes: List<GroupTypeInfo>? = null

    /** The loaded mark of each group type, by icon URL. */
    private val marks = ConcurrentHashMap<String, Drawable>()

    /** The mark icon URL of each team, once known ("" for none). */
    private val teamMarks = ConcurrentHashMap<String, String>()

    /** Loads the group types from the IM server and keeps them for the helpers below. */
    @JvmStatic
    fun cacheGroupTypeList(context: Context): Observable<List<GroupTypeInfo>> {
        return ImRestHelper.getInstance().getGroupTypeList()
            .subscribeOn(Schedulers.io())
            .doOnNext { groupTypes = it }
    }

    /** True when the common group is the only type there is. */
    @JvmStatic
    fun onlyCommonGroup(): Boolean {
        val types = groupTypes
        return types != null && types.size == 1 && types[0].type == TYPE_COMMON
    }

    @JvmStatic
    fun commonGroupTypeInfo(): GroupTypeInfo? = groupTypes?.firstOrNull { it.type == TYPE_COMMON }

    /**
     * Puts the mark of the team's group type after the name in textView (a null team clears it).
     * The icon loads in the background; callback, if any, runs once it is shown.
     */
    @JvmStatic
    fun mark(context: Context, teamId: String?, textView: TextView, callback: ((TextView, Drawable?) -> Unit)?) {
        textView.setTag(R.id.p_session_group_mark_team, teamId)
        setMark(textView, null)
        if (teamId == null) {
            return
        }
        Observable.fromCallable {
            teamMarks[teamId] ?: run {
                val typesKnown = groupTypes != null
                markUrlOf(teamId).also { if (typesKnown) teamMarks[teamId] = it }
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ url ->
                if (url.isEmpty() || !TextUtils.equals(textView.getTag(R.id.p_session_group_mark_team) as String?, teamId)) {
                    return@subscribe
                }
                val loaded = marks[url]
                if (loaded != null) {
                    setMark(textView, loaded)
                    return@subscribe
                }
                Glide.with(context.applicationContext).load(url).into(object : CustomTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        marks[url] = resource
                        if (TextUtils.equals(textView.getTag(R.id.p_session_group_mark_team) as String?, teamId)) {
                            setMark(textView, resource)
                            callback?.invoke(textView, resource)
                        }
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
            }, { MLog.e(it) })
    }

    @JvmStatic
    fun isGroupMarkPayload(payload: Any?): Boolean = payload == MARK_PAYLOAD

    /** Shows the team's mark again from what is loaded, without loading anything. */
    @JvmStatic
    fun refreshInAdapterPayload(teamId: String?, textView: TextView) {
        val url = teamId?.let { teamMarks[it] }
        setMark(textView, url?.let { marks[it] })
    }

    /** Forgets the types and marks (the user signed out). */
    @JvmStatic
    fun release() {
        groupTypes = null
        marks.clear()
        teamMarks.clear()
    }

    private fun markUrlOf(teamId: String): String {
        val types = groupTypes ?: return ""
        val team = try {
            TeamManager.getInstance().getTeam(teamId, DataFetchType.LOCAL)
        } catch (e: Exception) {
            MLog.e(e)
            null
        } ?: return ""
        val type = if (team.isDepartGroup) {
            types.firstOrNull { it.type == TYPE_DEPARTMENT }
        } else {
            val typeId = try {
                if (TextUtils.isEmpty(team.clientCustom)) null else JSONObject(team.clientCustom).optString("group_type_id", null)
            } catch (e: Exception) {
                null
            }
            types.firstOrNull { typeId != null && TextUtils.equals(it.id, typeId) }
        }
        return if (type == null || type.type == TYPE_COMMON) "" else type.icon ?: ""
    }

    private fun setMark(textView: TextView, mark: Drawable?) {
        if (mark != null) {
            val size = textView.textSize.toInt()
            val width = if (mark.intrinsicHeight > 0) size * mark.intrinsicWidth / mark.intrinsicHeight else size
            mark.setBounds(0, 0, width, size)
        }
        val drawables = textView.compoundDrawablesRelative
        textView.setCompoundDrawablesRelative(drawables[0], drawables[1], mark, drawables[3])
    }
}
