package com.drarezo.im.core.request;

import android.os.Build;

import com.google.gson.annotations.SerializedName;

/**
 * Payload fields naming the device a team operation comes from.
 */
public class WithDeviceInfo {

    @SerializedName("platform")
    public String platform = "android";

    @SerializedName("deviceName")
    public String deviceName = Build.MODEL;
}
