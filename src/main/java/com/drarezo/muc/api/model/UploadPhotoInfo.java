package com.drarezo.muc.api.model;

/**
 * The MUC server's answer to an avatar upload (emp/uploadPhoto): where the new photo is.
 */
public class UploadPhotoInfo {
    public String headPhoto;
}
