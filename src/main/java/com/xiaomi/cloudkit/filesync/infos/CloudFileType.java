/*
 * Holds the string type codes for cloud files, and turns a file marked "other" into a more
 * specific local type when its extension calls for it.
 */
package com.xiaomi.cloudkit.filesync.infos;

import android.text.TextUtils;

import com.xiaomi.cloudkit.filesync.util.FileHelper;

public class CloudFileType {
    public static final String FOLDER = "folder";
    public static final String DOCUMENT = "doc";
    public static final String FILE = "file";
    public static final String APK = "apk";
    public static final String MUSIC = "audio";
    public static final String PICTURE = "pic";
    public static final String VIDEO = "video";
    public static final String OTHER = "other";
    public static final String ZIP = "zip";

    /**
     * Only the "other" type is refined: the lowercased extension from FileHelper.getFileExt
     * becomes "zip" if FileHelper.LOCAL_ZIP_EXT contains it, or "apk" if it equals "apk". Any
     * other type, or an unmatched extension, is returned unchanged.
     */
    public static String transferToLocalTypeIfNeeded(String fileName, String type) {
        String newType = type;
        if (TextUtils.equals(type, OTHER)) {
            String lowCashExt = FileHelper.getFileExt(fileName).toLowerCase();
            if (FileHelper.LOCAL_ZIP_EXT.contains(lowCashExt)) {
                newType = ZIP;
            } else if (TextUtils.equals(APK, lowCashExt)) {
                newType = APK;
            }
        }

        return newType;
    }
}
