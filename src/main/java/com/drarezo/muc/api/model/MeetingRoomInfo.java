/*
 * Holds one meeting-room device record, including its address, name, number, department, device
 * type, an integer encryption type and a flag for manually entered entries, and lets it pass
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must handle
 * the fields in the same order. CREATOR rebuilds instances through that constructor.
 */
package com.drarezo.muc.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MeetingRoomInfo implements Parcelable {

    public String ipAddress;
    public String deviceName;
    public String e164num;
    public String dept;
    public String deviceType;
    public int encryptType;
    public boolean isInput;//是否是手动录入的ip地址

    public String getDept() {
        return dept;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getE164num() {
        return e164num;
    }

    public int getEncryptType() {
        return encryptType;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public boolean isInput() {
        return isInput;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setE164num(String e164num) {
        this.e164num = e164num;
    }

    public void setEncryptType(int encryptType) {
        this.encryptType = encryptType;
    }

    public void setInput(boolean input) {
        isInput = input;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ipAddress);
        dest.writeString(this.deviceName);
        dest.writeString(this.e164num);
        dest.writeString(this.dept);
        dest.writeString(this.deviceType);
        dest.writeInt(this.encryptType);
        dest.writeByte(this.isInput ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in the same order writeToParcel writes. Any non-zero byte becomes true, so a byte of 2
     * still yields isInput true.
     */
    public MeetingRoomInfo(Parcel in) {
        this.ipAddress = in.readString();
        this.deviceName = in.readString();
        this.e164num = in.readString();
        this.dept = in.readString();
        this.deviceType = in.readString();
        this.encryptType = in.readInt();
        this.isInput = in.readByte() != 0;
    }

    /**
     * Android looks up this static field by name when unparceling. A missing or misnamed field
     * breaks reading from a Parcel.
     */
    public static final Parcelable.Creator<MeetingRoomInfo> CREATOR = new Parcelable.Creator<MeetingRoomInfo>() {
        @Override
        public MeetingRoomInfo createFromParcel(Parcel source) {
            return new MeetingRoomInfo(source);
        }

        @Override
        public MeetingRoomInfo[] newArray(int size) {
            return new MeetingRoomInfo[size];
        }
    };
}
