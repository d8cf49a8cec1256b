/*
 * Generic holder whose constructor sets a name and a first login time. Its payload of type T
 * starts null and changes only through setData.
 */
package meeting.confcloud.cn.bizaudiosdk.bean;

public class DataBean<T> {
    public T data;
    public String name;//	名字
    public String first_login_time;

    public DataBean(String name, String first_login_time) {
        this.name = name;
        this.first_login_time = first_login_time;
    }

    /**
     * Returns null until setData has been called.
     */
    public T getData() {
        return data;
    }

    public String getFirst_login_time() {
        return first_login_time;
    }

    public String getName() {
        return name;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setFirst_login_time(String first_login_time) {
        this.first_login_time = first_login_time;
    }

    public void setName(String name) {
        this.name = name;
    }
}
