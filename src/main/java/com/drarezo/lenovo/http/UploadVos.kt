package com.drarezo.lenovo.http

/** The description of an upload into the user's (or the enterprise's) space. */
class UploadFile2PersonalVo {
    var fileName: String? = null
    var fileType: String? = null
    var path: String? = null
    var pathType: String? = null
}

/** The description of an upload into a group's shared files, by a user (from, fname of app fapp). */
class AddShareFileExtVo {
    var fapp: String? = null
    var fname: String? = null
    var from: String? = null
    var id: String? = null
    var teamShareFile: ShareFileExtVo? = null

    class ShareFileExtVo {
        var fileName: String? = null
        var fileSize: String? = null
        var fileType: String? = null
        var accountApp: String? = null
        var account: String? = null
        var accountName: String? = null
        var toPath: String? = null
        var teamId: String? = null
        var teamName: String? = null
    }
}
