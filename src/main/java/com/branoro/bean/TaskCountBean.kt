package com.branoro.bean

import android.content.Context
import com.drarezo.http.result.Result
import com.drarezo.log.MLog
import com.drarezo.mam.MamSdk
import com.branoro.commonui.CommonApplication
import com.branoro.map.sdk.database.dao.ModuleDao
import org.json.JSONObject

/**
 * The count of open tasks of a workplace module (its badge): asked from the module's taskCountUrl,
 * whose answer is a Result with data.count (or data.data), and kept as the module's badge count.
 */
object TaskCountBean {

    /**
     * Blocks while asking (call it off the main thread); callback gets the new count, or the kept
     * one when the module has no URL or the question fails.
     */
    @JvmStatic
    fun getTaskCount(context: Context?, identifier: String, callback: (Int) -> Unit) {
        val dao = ModuleDao.getInstance(context ?: CommonApplication.getApp())
        val module = dao.queryForIdentifier(identifier)
        if (module == null || module.taskCountUrl.isNullOrEmpty()) {
            callback(module?.taskCount ?: 0)
            return
        }
        val count = try {
            val result: Result<Any> = MamSdk.restClient().getFromUrl(module.taskCountUrl).blockingFirst()
            val data = JSONObject(result.toString()).optJSONObject("data")
            if (!result.isSuccess || data == null) module.taskCount
            else if (data.has("count")) data.optInt("count") else data.optInt("data")
        } catch (e: Exception) {
            MLog.e(e)
            module.taskCount
        }
        dao.updateBadgeCount(identifier, count)
        callback(count)
    }
}
