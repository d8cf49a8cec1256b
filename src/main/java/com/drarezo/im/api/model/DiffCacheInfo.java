package com.drarezo.im.api.model;

/**
 * A change of the IM settings (SettingManager); it carries nothing: its type is the message.
 */
public class DiffCacheInfo {
}
