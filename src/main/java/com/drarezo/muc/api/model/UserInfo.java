/*
 * Describes a user profile and makes it parcelable. getNameEn derives an English display name from
 * the multiLang JSON text and caches the parsed name map in nameLangJson. Parceling covers every
 * string field and the department list but not that cache, so an unparceled copy parses multiLang
 * again on its first getNameEn call. Gender helpers compare the gender text against fixed
 * literals.
 */
package com.drarezo.muc.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.annotations.JsonAdapter;
import com.drarezo.log.MLog;
import com.drarezo.util.AllToStringTypeAdapter;

import java.util.List;

import org.json.JSONObject;

public class UserInfo implements Parcelable {

    public String address;
    public String email;
    public String empId;
    public String employeeNumber;
    /**
     * Gson deserializes this field, and multiLang below, through AllToStringTypeAdapter, not its
     * default String handling.
     */
    @JsonAdapter(AllToStringTypeAdapter.class)
    public String extras;
    public String gender;
    @JsonAdapter(AllToStringTypeAdapter.class)
    public String multiLang;
    public String headPhoto;
    public String mobile;
    public String name;
    public String sourceId;
    public String uid;
    public List<UserDeptInfo> userDeptInfoList;
    /**
     * Lazy cache for getNameEn. Once set it is kept for the object's lifetime, and setMultiLang
     * does not reset it.
     */
    public JSONObject nameLangJson;

    public UserInfo() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them, and nameLangJson stays null
     * here.
     */
    public UserInfo(Parcel in) {
        address = in.readString();
        email = in.readString();
        empId = in.readString();
        employeeNumber = in.readString();
        extras = in.readString();
        gender = in.readString();
        multiLang = in.readString();
        headPhoto = in.readString();
        mobile = in.readString();
        name = in.readString();
        sourceId = in.readString();
        uid = in.readString();
        userDeptInfoList = in.createTypedArrayList(UserDeptInfo.CREATOR);
    }

    public String getAddress() {
        return address;
    }

    public String getEmail() {
        return email;
    }

    public String getEmpId() {
        return empId;
    }

    public String getEmployeeNumber() {
        return employeeNumber;
    }

    public String getExtras() {
        return extras;
    }

    public String getGender() {
        return gender;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }

    public String getMobile() {
        return mobile;
    }

    public String getMultiLang() {
        return multiLang;
    }

    public String getName() {
        return name;
    }

    @Nullable
    public String getNameEn() {
        if (nameLangJson == null) {
            try {
                JSONObject jsonObject = new JSONObject(multiLang);
                String nameStr = jsonObject.optString("nameLang");
                if (!TextUtils.isEmpty(nameStr)) {
                    nameLangJson = new JSONObject(nameStr);
                }
            } catch (Exception e) {
                MLog.e(e);
            }
        }
        // Returns null when the map has no "en" key. If the key is present but holds a JSON null,
        // optString can return a non-null string.
        if (nameLangJson != null && nameLangJson.has("en")) {
            return nameLangJson.optString("en");
        } else {
            return null;
        }
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getUid() {
        return uid;
    }

    public List<UserDeptInfo> getUserDeptInfoList() {
        return userDeptInfoList;
    }

    public boolean isMale() {
        // TextUtils.equals accepts null, so a null gender gives false here and in isSecrecy.
        return TextUtils.equals(gender, "男");
    }

    public boolean isSecrecy() {
        return TextUtils.equals(gender, "保密");
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public void setEmployeeNumber(String employeeNumber) {
        this.employeeNumber = employeeNumber;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setHeadPhoto(String headPhoto) {
        this.headPhoto = headPhoto;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setMultiLang(String multiLang) {
        this.multiLang = multiLang;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserDeptInfoList(List<UserDeptInfo> userDeptInfoList) {
        this.userDeptInfoList = userDeptInfoList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(email);
        dest.writeString(empId);
        dest.writeString(employeeNumber);
        dest.writeString(extras);
        dest.writeString(gender);
        dest.writeString(multiLang);
        dest.writeString(headPhoto);
        dest.writeString(mobile);
        dest.writeString(name);
        dest.writeString(sourceId);
        dest.writeString(uid);
        dest.writeTypedList(userDeptInfoList);
    }

    /**
     * Required by Parcelable, and it unparcels through the UserInfo(Parcel) constructor.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
