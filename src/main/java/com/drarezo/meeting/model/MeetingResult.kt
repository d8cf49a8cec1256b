/*
 * Response wrapper whose codes 0 and 200 both count as success.
 */
package com.drarezo.meeting.model

class MeetingResult<T>(var code: Int, var msg: String, var data: T) {

    fun success(): Boolean {
        return code == 0 || code == 200
    }
}
