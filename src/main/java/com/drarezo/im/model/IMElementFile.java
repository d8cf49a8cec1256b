package com.drarezo.im.model;

import com.google.gson.annotations.SerializedName;

/**
 * The file a file message carries, as its body gives it: name, size, and the key (5.0 file
 * service) or task id (file socket) it is fetched by.
 */
public class IMElementFile {
    @SerializedName(value = "fName", alternate = {"fname"})
    public String fName;
    public String fileKey;
    public String taskId;
    public long fSize;
}
