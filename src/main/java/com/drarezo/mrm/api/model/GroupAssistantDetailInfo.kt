/*
 * An assistant's page in a group: what it does, its instructions, its webhook (shown when
 * isShowWebhook is 1) and whether it is on in the group (groupStatus 1).
 */
package com.drarezo.mrm.api.model

class GroupAssistantDetailInfo {
    var icon: String? = null
    var name: String? = null
    var description: String? = null
    var instructions: String? = null
    var pushMsgInstruction: String? = null
    var webhook: String? = null
    var isShowWebhook: Int = 0
    var groupStatus: Int = 0
}
