/*
 * Holds a server reply as a long status, an untyped payload and a message, each with a plain
 * getter and setter. The nested DataBean holds a name and a first login time as strings.
 */
package meeting.confcloud.cn.bizaudiosdk.bean;

import java.io.Serializable;

public class BeanAudience implements Serializable {

    public long status;
    /**
     * The payload is typed as Object, so callers must cast it to the shape they expect before
     * using it.
     */
    public Object data;
    public String message;

    public Object getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public long getStatus() {
        return status;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public static class DataBean {
        public String name;//	名字
        public String first_login_time;//	第一次登录的时间

        public String getFirst_login_time() {
            return first_login_time;
        }

        public String getName() {
            return name;
        }

        public void setFirst_login_time(String first_login_time) {
            this.first_login_time = first_login_time;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
