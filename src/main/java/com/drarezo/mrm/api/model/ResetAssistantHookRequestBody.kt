/*
 * Asks for a new webhook key of an assistant in a group.
 */
package com.drarezo.mrm.api.model

class ResetAssistantHookRequestBody(var appKey: String, var groupId: String?, var assistantId: String?)
