/*
 * Meeting backends; MeetingTool always reports BIZ_VIDEO.
 */
package com.drarezo.meeting

enum class MeetingType {
    NE_MEETING,
    BIZ_VIDEO,
    ZHUMU_VIDEO,
    UNKNOWN
}
