/*
 * Holds a folder's id, name, parent id, path, type, modified time and status as plain strings,
 * with a getter and setter for each. The fields are also public, so callers can change them
 * directly. Nothing is validated or parsed: the modified time stays a string, and null is accepted
 * everywhere. toString prints every field except the path, so paths do not appear in text built
 * from it.
 */
package com.xiaomi.cloudkit.filesync.infos;

public class FolderInfo {

    /**
     * These fields are public and also have setters; both ways write the same storage, with no
     * checks or side effects.
     */
    public String mFileId;
    public String mFileName;
    public String mParentId;
    public String mFilePath;
    public String mFolderType;
    public String mModifiedTime;
    public String mFolderStatus;

    /**
     * The seven strings are stored in argument order as given; no value is trimmed, parsed or
     * checked for null.
     */
    public FolderInfo(String fileId, String fileName, String parentId, String filePath, String folderType, String modifiedTime, String folderStatus) {
        this.mFileId = fileId;
        this.mFileName = fileName;
        this.mParentId = parentId;
        this.mFilePath = filePath;
        this.mFolderType = folderType;
        this.mModifiedTime = modifiedTime;
        this.mFolderStatus = folderStatus;
    }

    public String getFileId() {
        return this.mFileId;
    }

    public String getFileName() {
        return this.mFileName;
    }

    public String getFilePath() {
        return this.mFilePath;
    }

    public String getFolderStatus() {
        return this.mFolderStatus;
    }

    public String getFolderType() {
        return this.mFolderType;
    }

    public String getModifiedTime() {
        return this.mModifiedTime;
    }

    public String getParentId() {
        return this.mParentId;
    }

    public void setFileId(String fileId) {
        this.mFileId = fileId;
    }

    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.mFilePath = filePath;
    }

    public void setFolderStatus(String folderStatus) {
        this.mFolderStatus = folderStatus;
    }

    public void setFolderType(String folderType) {
        this.mFolderType = folderType;
    }

    public void setModifiedTime(String modifiedTime) {
        this.mModifiedTime = modifiedTime;
    }

    public void setParentId(String parentId) {
        this.mParentId = parentId;
    }

    /**
     * A null field is printed inside quotes as 'null', because string concatenation turns a null
     * reference into "null".
     */
    @Override
    public String toString() {
        return "FolderInfo{" +
                "mFileId='" + mFileId + '\'' +
                ", mFileName='" + mFileName + '\'' +
                ", mParentId='" + mParentId + '\'' +
                ", mFolderType='" + mFolderType + '\'' +
                ", mModifiedTime='" + mModifiedTime + '\'' +
                ", mFolderStatus='" + mFolderStatus + '\'' +
                '}';
    }
}
