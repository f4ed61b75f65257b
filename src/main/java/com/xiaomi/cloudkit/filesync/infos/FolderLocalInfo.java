/*
 * Pairs a file id with an absolute local path in a mutable holder; the setters replace either
 * value without checking or normalizing it.
 */
package com.xiaomi.cloudkit.filesync.infos;

public class FolderLocalInfo {
    private String mFileID;
    private String mAbsPath;

    public FolderLocalInfo(String fileID, String absPath) {
        this.mFileID = fileID;
        this.mAbsPath = absPath;
    }

    public String getAbsPath() {
        return this.mAbsPath;
    }

    public String getFileID() {
        return this.mFileID;
    }

    public void setAbsPath(String absPath) {
        this.mAbsPath = absPath;
    }

    public void setFileID(String fileID) {
        this.mFileID = fileID;
    }
}
