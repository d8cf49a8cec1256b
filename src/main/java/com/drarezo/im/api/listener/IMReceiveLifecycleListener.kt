package com.drarezo.im.api.listener

import app.core.im.filter.MessageFilter
import com.drarezo.im.api.model.IMMessage

/**
 * 消息收取生命周期相关回调，包含：收消息 -> 解析消息 -> 消息入库 -> 消息推送 的全部阶段
 */
interface IMReceiveLifecycleListener:ImListener {
    /**
     * 获取消息过滤器
     */
    fun getCustomerFilters(): List<MessageFilter>?

    /**
     *  消息解析完成之后调用
     * @param message IMMessage
     */
    fun onParseMessage(message: IMMessage)

    /**
     * 消息插入数据库之前调用
     * @param message IMMessage
     * @param insertList ArrayList<IMMessage>
     */
    fun preInsertDB(message: IMMessage, insertList: ArrayList<IMMessage>)

    /**
     * 消息推送之前调用
     */
    fun prePostMessage(message: IMMessage, postList: ArrayList<IMMessage>)

}
