/*
 * Base class for message elements, printed as JSON through the shared IMMessage Gson.
 */
package com.drarezo.im.api.model

import java.io.Serializable

/**
 * 消息元素基类
 *
 */
open class Element : Serializable {
    override fun toString(): String {
        return IMMessage.getGson().toJson(this)
    }
}
