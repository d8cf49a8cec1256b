/*
 * Holds one parsed answer of the webinar comments request. It has no setters, so its fields are
 * filled by whatever parses the answer, and toString prints the whole page, comment by comment.
 */
package meeting.confcloud.cn.bizaudiosdk.bean;

import java.util.List;

/** One page of a webinar's comments (status 100 = found). */
public class BeanComment {
    private int status;
    private String message;
    /**
     * Stays null unless the parsed answer sets it, and toString then prints "data=null".
     */
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<DataBean> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "BeanComment{status=" + status + ", message=" + message + ", data=" + data + "}";
    }

    /**
     * One comment. Its toString gives "date author: text", and each list element prints that way
     * inside the page's toString.
     */
    public static class DataBean {
        private String dateformart;
        private String username;
        private String message;

        public String getDateformart() {
            return dateformart;
        }

        public String getUsername() {
            return username;
        }

        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            return dateformart + " " + username + ": " + message;
        }
    }
}
