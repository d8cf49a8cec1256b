package com.drarezo.lenovo.model

/**
 * Where a page asks a local file to be uploaded: the folder (neid, nsid), the user's own space
 * (isSelf) or the enterprise's, or a group's shared files (isGroupShare, groupId, targetPath).
 */
class PluginUploadArgsInfo(
    var neid: String? = null,
    var nsid: String? = null,
    var isSelf: Boolean = true,
    var isGroupShare: Boolean = false,
    var groupId: String? = null,
    var targetPath: String? = null,
    var uType: Int? = null
) {
    /** One upload of the file with this md5 to this place. */
    fun toUniqueId(md5: String): String = listOf(md5, neid, nsid, isSelf, groupId, targetPath).joinToString("|")
}
