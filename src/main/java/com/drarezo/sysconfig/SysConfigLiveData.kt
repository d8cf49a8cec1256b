/*
 * Keeps server settings as a map from config code to a JSON object; updateConfigs replaces the map
 * and getConfigValue reads it.
 */
package com.drarezo.sysconfig

import androidx.lifecycle.LiveData
import com.google.gson.JsonObject
import java.util.HashMap

class SysConfigLiveData(value: Map<String, JsonObject>) : LiveData<Map<String, JsonObject>>(value) {

    fun getConfigValue(code: String, key: String): String? {
        val value = value
        if (value != null) {
            val configs = value[code]
            if (configs != null) {
                val element = configs[key]
                if (element != null && element.isJsonPrimitive) {
                    return element.asString
                }
            }
        }
        return null
    }

    fun updateConfigs(configs: List<ServerInfoResult>) {
        // Builds a fresh map; values that are not JSON objects are dropped, and a repeated code
        // keeps its last entry.
        val map = HashMap<String, JsonObject>()
        for (config in configs) {
            val code = config.value
            if (code.isJsonObject) {
                val value = config.value
                map[config.code] = value.asJsonObject
            }
        }
        // postValue applies the map later on the main thread, so a read right after this call can
        // still see the old map.
        postValue(map)
    }

}
