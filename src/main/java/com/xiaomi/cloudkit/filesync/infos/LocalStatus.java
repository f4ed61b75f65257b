/*
 * Lists the local sync states of a file. Each constant carries a lowercase string that toString
 * returns and createFromString parses back, so each constant round-trips through its string.
 */
package com.xiaomi.cloudkit.filesync.infos;

import android.text.TextUtils;

public enum LocalStatus {
    INIT("init"),
    SYNCING("syncing"),
    DOWNLOAD("download"),
    UPLOAD("upload"),
    DOWNLOAD_FINISH("download_finish"),
    UPLOAD_FINISH("upload_finish"),
    DELETE("delete"),
    ;

    private final String msg;

    LocalStatus(String msg) {
        this.msg = msg;
    }

    /**
     * A null or empty string gives null. Any other unknown text gives INIT rather than null, and
     * matching is case-sensitive, so "Upload" gives INIT, not UPLOAD.
     */
    public static LocalStatus createFromString(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }

        switch (str) {
            case "init":
                return INIT;
            case "syncing":
                return SYNCING;
            case "download":
                return DOWNLOAD;
            case "download_finish":
                return DOWNLOAD_FINISH;
            case "upload":
                return UPLOAD;
            case "upload_finish":
                return UPLOAD_FINISH;
            case "delete":
                return DELETE;
            default:
                return INIT;
        }
    }

    @Override
    public String toString() {
        return msg;
    }
}
