/*
 * Plain holder of six public fields with no checks or conversion: excess and remaining times kept
 * as strings, three separate message strings (message, message_cn, message_en) and an int status,
 * each with a getter and a setter.
 */
package meeting.confcloud.cn.bizaudiosdk.bean;

public class ConfRemainedTimeEntity {


    /**
     * excess_time
     */
    public String excess_time;
    /**
     * remaind_time
     */
    public String remaind_time;
    /**
     * message_cn
     */
    public String message_cn;
    /**
     * message_en
     */
    public String message_en;
    /**
     * message
     */
    public String message;
    /**
     * status
     */
    public int status;

    /**
     * Times stay as the strings that were set, so callers must parse them if they need numbers.
     */
    public String getExcess_time() {
        return excess_time;
    }

    /**
     * message, message_cn and message_en are independent, and none is filled in from another.
     */
    public String getMessage() {
        return message;
    }

    public String getMessage_cn() {
        return message_cn;
    }

    public String getMessage_en() {
        return message_en;
    }

    public String getRemaind_time() {
        return remaind_time;
    }

    public int getStatus() {
        return status;
    }

    public void setExcess_time(String excess_time) {
        this.excess_time = excess_time;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessage_cn(String message_cn) {
        this.message_cn = message_cn;
    }

    public void setMessage_en(String message_en) {
        this.message_en = message_en;
    }

    public void setRemaind_time(String remaind_time) {
        this.remaind_time = remaind_time;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
