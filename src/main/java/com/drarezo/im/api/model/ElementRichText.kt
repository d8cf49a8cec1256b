/*
 * Rich-text message element carrying text together with optional image, file, quote and recall
 * data, filled in by Gson from the message JSON.
 */
package com.drarezo.im.api.model

import app.core.im.json.LenientIntegerAdapter
import com.google.gson.JsonElement
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.drarezo.im.api.utils.ImTextUtils

/**
 * 消息元素富文本
 *
 */
open class ElementRichText : Element() {
    var text: String? = null
    var srcType: Int? = null //消息类型，IM提供，后台不使用。 1：普通消息，2：心跳消息，3：协同消息，4：推送消息，5：图片批量消息，6:1、2类型mq消息 7:ack回执消息
    var srcSubType: Int? = null //消息子类型
    var srcFileKey: String? = null //表示图片的key
    var fileKey: String? = null //v5 图片的key
    var bucketId: String? = null
    var fId: String? = null
    var fSize: Long? = null
    var type: String? = null
    var taskId: String? = null
    var protocol: String? = null
    var isRecall: Boolean? = null

    /**
     * Reading accepts both the fName and fname keys, while writing always uses fName.
     */
    @SerializedName(value = "fName", alternate = ["fname"])
    var fName: String? = null

    /**
     * Width and height are parsed through LenientIntegerAdapter rather than by Gson's default
     * integer handling.
     */
    @JsonAdapter(LenientIntegerAdapter::class)
    var width: Int? = null

    @JsonAdapter(LenientIntegerAdapter::class)
    var height: Int? = null // todo 宽高待定
    var quote: String? = null
    var mid: String? = null
    var appkey: String? = null
    var quoteText: String? = null
    var body: JsonElement? = null
    /**
     * Prefers fileKey and falls back to taskId, giving null when both are empty; for example, an
     * empty fileKey with taskId t1 yields t1.
     */
    val id: String?
        get() = when {
            !ImTextUtils.isEmpty(fileKey) -> fileKey
            !ImTextUtils.isEmpty(taskId) -> taskId
            else -> null
        }

    /**
     * The field is marked transient, so Gson skips it and it stays -1 after parsing until a list
     * position is assigned at runtime.
     */
    @kotlin.jvm.Transient
    var index = -1 //消息position

    /**
     * Uses the same non-empty fileKey test that id applies first.
     */
    fun isV5(): Boolean = !ImTextUtils.isEmpty(fileKey)

    /***
     * 如果是引用消息返回引用消息内容，否则返回文本消息内容。
     */
    fun getShowText(): String? {
        // Only a null quoteText falls back to text, so an empty quoteText still wins.
        return if (quoteText == null) text else quoteText
    }

    companion object {
        const val TYPE_TEXT = "text"
        const val TYPE_REMIND = "remind"
        const val TYPE_IMAGE = "image"
    }
}
