/*
 * Gson fills these properties from JSON keys with the same names.
 */
package meeting.confcloud.cn.bizaudiosdk.webservice.bean

data class ConfRemainedTimeEntity(
    val status: Int,
    val message_en: String,
    val excess_time: String,
    val remaind_time: String,
    val message: String,
    val loginName: String,
    val pass: String
)
