package com.drarezo.lenovo.model

/**
 * A transfer as a row of the transfer list: viewType 4 an unfinished one (going on or failed),
 * 5 a finished one.
 */
class TransmissionWrap(val info: TransmissionInfo, val viewType: Int) {
    companion object {
        const val VIEW_UNFINISHED = 4
        const val VIEW_FINISHED = 5

        @JvmStatic
        fun of(info: TransmissionInfo) =
                TransmissionWrap(info, if (info.status == TransmissionInfo.STATUS_DONE) VIEW_FINISHED else VIEW_UNFINISHED)
    }
}
