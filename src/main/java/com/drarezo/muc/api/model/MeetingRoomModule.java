/*
 * Holds one page of meeting-room results: the device list plus total and pages counters, and is
 * parcelable so it can travel between components. The list is parceled through MeetingRoomInfo's
 * own CREATOR.
 */
package com.drarezo.muc.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MeetingRoomModule implements Parcelable{

    public ArrayList<MeetingRoomInfo> list;
    public int total;
    public int pages;

    public ArrayList<MeetingRoomInfo> getList() {
        return list;
    }

    public int getPages() {
        return pages;
    }

    public int getTotal() {
        return total;
    }

    public void setList(ArrayList<MeetingRoomInfo> list) {
        this.list = list;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.total);
        dest.writeInt(this.pages);
        dest.writeTypedList(this.list);
    }

    public MeetingRoomModule(Parcel in) {
        this.total = in.readInt();
        this.pages = in.readInt();
        // A list written as null comes back as null, not empty, so callers of getList must allow
        // for null.
        this.list = in.createTypedArrayList(MeetingRoomInfo.CREATOR);
    }

    public static final Parcelable.Creator<MeetingRoomModule> CREATOR = new Parcelable.Creator<MeetingRoomModule>() {
        @Override
        public MeetingRoomModule createFromParcel(Parcel source) {
            return new MeetingRoomModule(source);
        }

        @Override
        public MeetingRoomModule[] newArray(int size) {
            return new MeetingRoomModule[size];
        }
    };


}
