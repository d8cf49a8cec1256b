/*
 * A Parcelable with five public string fields that writeToParcel writes and the Parcel constructor
 * reads back in one fixed order. The object can cross process boundaries through the static
 * CREATOR.
 */
package com.drarezo.muc.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's profile as the MUC server gives it (emp/get); stored by MucStore and handed to other
 * processes by MucContentProvider.
 */
public class UserDetail implements Parcelable {
    public String uid;
    public String empId;
    public String name;
    public String signature;
    public String headPhoto;

    public UserDetail() {
    }

    /**
     * The read order (uid, empId, name, signature, headPhoto) must match writeToParcel exactly; if
     * one field moves, every later value lands in the wrong field. readString gives back null for
     * a null that was written.
     */
    protected UserDetail(Parcel in) {
        uid = in.readString();
        empId = in.readString();
        name = in.readString();
        signature = in.readString();
        headPhoto = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(empId);
        dest.writeString(name);
        dest.writeString(signature);
        dest.writeString(headPhoto);
    }

    public static final Creator<UserDetail> CREATOR = new Creator<UserDetail>() {
        @Override
        public UserDetail createFromParcel(Parcel in) {
            return new UserDetail(in);
        }

        @Override
        public UserDetail[] newArray(int size) {
            // newArray only allocates the array; its slots stay null until each item is filled
            // from the Parcel.
            return new UserDetail[size];
        }
    };
}
