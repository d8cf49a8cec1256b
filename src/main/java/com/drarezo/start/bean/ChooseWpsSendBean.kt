package com.drarezo.start.bean

/**
 * A file offered for sending (ChooseWpsSendFragment's rows): its name, its size as shown, and its
 * extension, which picks the row's icon.
 */
data class ChooseWpsSendBean(var name: String?, var size: String?, var ext: String?)
