package meeting.confcloud.cn.bizaudiosdk.bean;

/**
 * How many comments a meeting has (status 100 = found); iswebinar: a webinar, whose comments are
 * read from the last page back, 20 a page.
 */
public class BeanCommentsCount {
    private int status;
    private String message;
    private int count;
    private boolean iswebinar;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public int getCount() {
        return count;
    }

    public boolean isIswebinar() {
        return iswebinar;
    }

    @Override
    public String toString() {
        return "BeanCommentsCount{status=" + status + ", message=" + message + ", count=" + count + ", iswebinar=" + iswebinar + "}";
    }
}
