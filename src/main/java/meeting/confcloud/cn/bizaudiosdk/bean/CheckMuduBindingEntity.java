/*
 * Carries an int status, a message and a binding flag, each with a plain accessor, plus a toString
 * that prints all three.
 */
package meeting.confcloud.cn.bizaudiosdk.bean;

public class CheckMuduBindingEntity {


    /**
     * message
     */
    public String message;
    /**
     * status
     */
    public int status;
    /**
     * binding
     */
    public boolean binding;

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public boolean isBinding() {
        return binding;
    }

    public void setBinding(boolean binding) {
        this.binding = binding;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Prints status, then binding, then the message in single quotes, e.g.
        // CheckMuduBindingEntity{status=0, binding=true, message='ok'}; a null message prints as
        // 'null'.
        return "CheckMuduBindingEntity{" +
                "status=" + status +
                ", binding=" + binding +
                ", message='" + message + '\'' +
                '}';
    }
}
