/*
 * A Parcelable holding one department id, written to and read from a Parcel as a single string.
 */
package com.drarezo.muc.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One department of the logged-in user (UserInfo.userDeptInfoList).
 */
public class UserDeptInfo implements Parcelable {
    public String deptId;

    public UserDeptInfo() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them; a new field must be added to both
     * in the same place.
     */
    protected UserDeptInfo(Parcel in) {
        deptId = in.readString();
    }

    public String getDeptId() {
        return deptId;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deptId);
    }

    /**
     * Android needs this static CREATOR to rebuild the object from a Parcel.
     */
    public static final Creator<UserDeptInfo> CREATOR = new Creator<UserDeptInfo>() {
        @Override
        public UserDeptInfo createFromParcel(Parcel in) {
            return new UserDeptInfo(in);
        }

        @Override
        public UserDeptInfo[] newArray(int size) {
            return new UserDeptInfo[size];
        }
    };
}
