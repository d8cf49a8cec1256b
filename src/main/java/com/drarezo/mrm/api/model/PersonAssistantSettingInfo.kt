/*
 * A personal assistant the user may use: status 1 = on for him, isRemind 1 = it reminds him.
 */
package com.drarezo.mrm.api.model

import java.io.Serializable

class PersonAssistantSettingInfo : Serializable {
    var id: String? = null
    var name: String? = null
    var description: String? = null
    var instructions: String? = null
    var status: Int = 0
    var isRemind: Int = 0
}
