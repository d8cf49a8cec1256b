/*
 * An assistant the user may add to a group (isAuth: already added).
 */
package com.drarezo.mrm.api.model

class GroupAssistantManager {
    var id: String? = null
    var icon: String? = null
    var name: String? = null
    var description: String? = null
    var isAuth: Boolean = false
}
