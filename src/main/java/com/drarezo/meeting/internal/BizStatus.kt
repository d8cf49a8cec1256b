/*
 * Maps numeric meeting status codes from the business side to fixed enum values with messages.
 */
package com.drarezo.meeting.internal

/**
 * 业务端定义的会议状态
 */
enum class BizStatus(var code : Int,var msg : String){
    //已预约
    RESERVED(0,"会议已预约"),
    //会议进行中
    IN_MEETING(2,"会议进行中"),
    //会议已取消
    CANCELED(3,"会议已取消"),
    //会议已结束
    ENDED(9,"会议已结束"),
    //未知错误
    UNKNOWN(-1,"未知错误");

    companion object {

        /**
         * Scans all values in order; a code with no match, such as 1, returns UNKNOWN.
         */
        fun getStatus(code : Int) : BizStatus{
            for (status in values()){
                if (status.code == code){
                    return status
                }
            }
            return BizStatus.UNKNOWN
        }
    }
}
