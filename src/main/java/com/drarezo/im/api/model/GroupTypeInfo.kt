package com.drarezo.im.api.model

/**
 * A kind of group the IM server offers: 0 is the common group, 10 the department group, the
 * rest are custom; icon is the mark shown after a group's name.
 */
class GroupTypeInfo {
    var id: String? = null
    var type: Int = 0
    var name: String? = null
    var description: String? = null
    var icon: String? = null
}
