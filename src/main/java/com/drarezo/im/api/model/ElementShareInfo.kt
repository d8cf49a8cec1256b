/*
 * Share-card element carrying a link, titles, an image and smart-widget data.
 */
package com.drarezo.im.api.model

import com.google.gson.annotations.JsonAdapter
import com.drarezo.util.AllToStringTypeAdapter

/**
 * 消息元素分享信息
 *
 */
class ElementShareInfo : Element() {
    /**
     * The class has a no-argument constructor, so Gson runs this initializer and the value stays
     * "0" when the JSON omits it.
     */
    var shareRange = "0"
    var title: String? = null //首页标题

    var subTitle: String? = null //推送摘要

    var action: String? = null //智能推送动作

    var url: String? = null
    var imageUrl: String? = null
    var sid: String? = null
    var sendJid: String? = null

    /**
     * widgetExtra is parsed through AllToStringTypeAdapter instead of as a plain JSON string.
     */
    @JsonAdapter(AllToStringTypeAdapter::class)
    var widgetExtra //智能应用元数据
            : String? = null
    var widgetId: String? = null //智能应用唯一标识

    var sharePageTitle: String? = null
    var actionType: String? = null
}
