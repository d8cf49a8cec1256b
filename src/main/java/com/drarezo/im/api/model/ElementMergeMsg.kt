/*
 * A merged-message element is simply the list of its messages, serialized as a JSON array.
 */
package com.drarezo.im.api.model

/**
 * 消息元素合并消息
 *
 */

 class ElementMergeMsg : ArrayList<IMMessage>() {
    override fun toString(): String {
        return IMMessage.getGson().toJson(this)
    }
}
