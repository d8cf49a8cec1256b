/*
 * Plain holder for a notice's text, type, extra payload and button labels.
 */
package com.drarezo.meeting.model

class NoticeBean(var extra: String?, var title: String?, var subTitle: String?, var description: String?, var notifyType: Int?, var button: List<String>?)
