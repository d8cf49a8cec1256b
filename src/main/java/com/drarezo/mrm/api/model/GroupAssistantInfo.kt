/*
 * An assistant (robot) added to a group, as the MRM server lists them: groupStatus 1 = on.
 */
package com.drarezo.mrm.api.model

import java.io.Serializable

class GroupAssistantInfo : Serializable {
    var id: String? = null
    var icon: String? = null
    var name: String? = null
    var description: String? = null
    var groupStatus: Int = 0
}
