/*
 * Turns assistants on or off in a group: each RelList is one assistant (id, status, type).
 */
package com.drarezo.mrm.api.model

class SaveAssistantRequestBody(var relList: List<RelList>, var appKey: String, var groupId: String?) {
    class RelList(var id: String?, var status: Int, var type: String)
}
