@file:JvmName("MessageReadStateActivityV5Kt")

package com.drarezo.session.activity

const val MSG_ID_EXTRA = "msgId"

// Parses an id list such as ["a","b"] into distinct, non-empty ids
fun splitId(str: String?): List<String> {
  if (str == null) return emptyList()
  return str.trim().replace("\"", "")
    .replace("\\s".toRegex(), "")
    .removePrefix("[")
    .removeSuffix("]")
    .split(",")
    .filter { it.isNotEmpty() && it != "null" }
    .distinct()
    .toList()
}
