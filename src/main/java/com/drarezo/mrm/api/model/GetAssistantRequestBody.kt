/*
 * Asks which assistants the user may add to a group.
 */
package com.drarezo.mrm.api.model

class GetAssistantRequestBody(var appKey: String, var groupId: String?)
