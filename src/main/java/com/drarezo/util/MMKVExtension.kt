/*
 * Caches McPreferences instances in a process-wide LRU map that holds at most eight entries. A
 * default store is keyed by its mode number alone, and a named store by the mode number followed
 * by its ID. Repeated calls with the same key return the same instance until it is evicted.
 */
package com.drarezo.util

import androidx.collection.LruCache

class MMKVExtension {
    companion object {
        private val map = LruCache<String, McPreferences>(8)

        @JvmStatic
        fun memoryKV(): ProcessMemoryCache = ProcessMemoryCache.instance

        @JvmStatic
        fun defaultMMKV(): McPreferences {
            // A cached multi-process default store takes precedence over the single-process one.
            // With modes 1 and 2, the key "2" is looked up first, then "1".
            var kv = map.get(McPreferences.MULTI_PROCESS_MODE.toString())
            if (kv == null) {
                kv = map.get(McPreferences.SINGLE_PROCESS_MODE.toString())
            }
            if (kv == null) {
                kv = McPreferencesImpl(null, McPreferences.SINGLE_PROCESS_MODE)
                map.put(McPreferences.SINGLE_PROCESS_MODE.toString(), kv)
            }
            return kv
        }

        @JvmStatic
        fun defaultMMKV(mode: Int): McPreferences {
            if (mode != McPreferences.SINGLE_PROCESS_MODE) {
                // Any other mode evicts the cached single-process instance, so the parameterless
                // overload is not left serving it beside the new one.
                map.remove(McPreferences.SINGLE_PROCESS_MODE.toString())
            }
            var kv = map.get(mode.toString())
            if (kv == null) {
                kv = McPreferencesImpl(null, mode)
                map.put(mode.toString(), kv)
            }
            return kv
        }

        @JvmStatic
        fun mmkvWithIDcrypt(mmapID: String): McPreferences {
            // For example, the ID chat is cached under "2chat".
            var kv = map.get(McPreferences.MULTI_PROCESS_MODE.toString() + mmapID)
            if (kv == null) {
                kv = McPreferencesImpl(mmapID, McPreferences.MULTI_PROCESS_MODE)
                map.put(McPreferences.MULTI_PROCESS_MODE.toString() + mmapID, kv)
            }
            return kv
        }

        @JvmStatic
        fun mmkvWithIDcrypt(mmapID: String, mode: Int): McPreferences {
            if (mode != McPreferences.SINGLE_PROCESS_MODE) {
                // This mirrors the default-store rule: for example, mode 2 with ID chat drops
                // "1chat" before it looks up "2chat".
                map.remove(McPreferences.SINGLE_PROCESS_MODE.toString() + mmapID)
            }
            var kv = map.get(mode.toString() + mmapID)
            if (kv == null) {
                kv = McPreferencesImpl(mmapID, mode)
                map.put(mode.toString() + mmapID, kv)
            }
            return kv
        }

    }
}
