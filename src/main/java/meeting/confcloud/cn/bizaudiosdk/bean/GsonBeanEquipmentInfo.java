/*
 * Plain holder for seven device and environment strings: system name and version, screen
 * resolution, device type, device ID, network and location. Each has a getter and a setter, and
 * nothing is validated.
 */
package meeting.confcloud.cn.bizaudiosdk.bean;

public class GsonBeanEquipmentInfo {

    public String sysytemName;//系统名字

    public String sysytemVersion;//系统版本

    /**
     * Resolution is a single string, not separate width and height values.
     */
    public String screenResolution;//手机分辨率

    public String deviceType;//设备类型

    /**
     * Only stores the ID; this class neither reads nor creates it.
     */
    public String deviceID;//设备ID

    public String netWork;//网络链接

    /**
     * Latitude and longitude share one string, in whatever format the caller writes.
     */
    public String location;//经纬度

    public String getDeviceID() {
        return deviceID;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getLocation() {
        return location;
    }

    public String getNetWork() {
        return netWork;
    }

    public String getScreenResolution() {
        return screenResolution;
    }

    public String getSysytemName() {
        return sysytemName;
    }

    public String getSysytemVersion() {
        return sysytemVersion;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setNetWork(String netWork) {
        this.netWork = netWork;
    }

    public void setScreenResolution(String screenResolution) {
        this.screenResolution = screenResolution;
    }

    public void setSysytemName(String sysytemName) {
        this.sysytemName = sysytemName;
    }

    public void setSysytemVersion(String sysytemVersion) {
        this.sysytemVersion = sysytemVersion;
    }

}
