package com.drarezo.im.api.utils;

import com.drarezo.im.model.IMElementFile;

import com.drarezo.im.api.model.ElementRichText;
import com.drarezo.im.api.model.IMMessage;

import app.core.sdk.base.manager.FileStateStore;
import app.im.transfer.ImFileUtil;

/**
 * The file a message carries (its body is an ElementRichText: fileKey for a 5.0 file, else the
 * taskId of the file socket).
 */
public final class ImMessageFileHelper {

    private ImMessageFileHelper() {
    }

    private static ElementRichText element(IMMessage message) {
        try {
            return IMMessage.getGson().fromJson(message.getBody(), ElementRichText.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The file element of a file message's body. */
    public static IMElementFile elementFile(IMMessage message) {
        try {
            IMElementFile file = IMMessage.getGson().fromJson(message.getBody(), IMElementFile.class);
            return file == null ? new IMElementFile() : file;
        } catch (RuntimeException e) {
            return new IMElementFile();
        }
    }

    /** Whether the file is kept by the 5.0 file service (it has a fileKey). */
    public static boolean isWithV5File(IMMessage message) {
        ElementRichText e = element(message);
        return e != null && e.isV5();
    }

    /** The file's id: the fileKey, else the taskId. */
    public static String id(IMMessage message) {
        ElementRichText e = element(message);
        return e == null ? null : e.getId();
    }

    /** Where the message's file lies on the device, when it is there complete; else null. */
    public static String getLocalPath(IMMessage message) {
        return ImFileUtil.isFileAvailable(message)
                ? FileStateStore.get().fetchFileInfoByTaskId(elementFile(message).taskId).filePath : null;
    }

    public static boolean hasLocalPath(IMMessage message) {
        return getLocalPath(message) != null;
    }
}
