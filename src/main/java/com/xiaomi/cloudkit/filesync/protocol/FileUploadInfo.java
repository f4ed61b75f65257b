/*
 * Carries one file upload task between storage as JSON and Android parcels. Factory.create
 * rebuilds a task from the JSON that toJSONObject writes. The Parcel constructor reads fields in
 * the same order writeToParcel writes them. getKey builds a string key from pkg, parentId,
 * fileName and filePath, and isKeyMatch recognizes such keys by their shape. Identity fields are
 * final, while progress and result fields (mTime, transferSize, mErrInfo, failedMovePath,
 * mMimeType, mFileItemInfo) stay mutable and are updated through setters; getSha1 returns null
 * until item info is present.
 */
package com.xiaomi.cloudkit.filesync.protocol;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.cloudkit.filesync.infos.ErrInfo;
import com.xiaomi.cloudkit.filesync.infos.TransferFileBaseInfo;

import java.io.IOException;
import java.util.Objects;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件上传task
 */
public class FileUploadInfo implements TransferFileBaseInfo, Parcelable {

    /**
     * JSON key names shared by toJSONObject and Factory.create; renaming one on a single side
     * breaks reading tasks that were saved with the other name.
     */
    private static final String JSON_STR_FILE_NAME = "file_name";

    private static final String JSON_STR_FILE_PATH = "file_path";
    private static final String JSON_STR_FAILED_MOVE_PATH = "failed_move_path";
    private static final String JSON_STR_PARENT_ID = "parent_id";
    private static final String JSON_STR_CHANNEL = "channel";
    private static final String JSON_STR_RECORD_ID = "record_id";
    private static final String JSON_BOOLEAN_IS_BACKGROUND = "is_background";
    private static final String JSON_LONG_TIME = "time";
    private static final String JSON_TRANSFER_SIZE = "transferSize_size";
    private static final String JSON_LONG_SIZE = "size";
    private static final String JSON_OBJ_FILE_ITEM_INFO = "file_item_info";
    private static final String JSON_OBJ_ERR_INFO = "err_info";
    private static final String JSON_STRING_PKG = "pkg";
    private static final String JSON_STRING_ZONEID = "zoneId";

    /**
     * The main constructor always assigns this channel, but the Parcel constructor takes whatever
     * channel string was written into the parcel.
     */
    private static final String UPLOAD_CHANNEL = "APP";
    public static final String CHANNEL_APP = UPLOAD_CHANNEL;

    /**
     * 上传文件名
     */
    public final String fileName;
    /**
     * 上传文件路径
     */
    public final String filePath;
    /**
     * 上传目录
     */
    public final String parentId;

    /**
     * 上传渠道
     */
    public final String channel;

    /**
     * Optional: null when the JSON has no record_id.
     */
    public final String recordId;

    /**
     * 是否在后台上传
     */
    public final boolean isBackground;
    /**
     * 上传文件大小
     */
    public final long size;

    /**
     * 上传失败后的移动路径
     */
    private String failedMovePath;
    /**
     * 文件mTime
     */
    private long mTime;
    /**
     * item info
     */
    private FileItemInfo mFileItemInfo;
    /**
     * Mime type
     */
    private String mMimeType;

    private ErrInfo mErrInfo;
    public final String pkg;
    public final String zoneId;

    /**
     * Bytes transferred so far. It is public and also set through setTransferSize, and it travels
     * in the parcel but not in JSON, equals or hashCode.
     */
    public long transferSize;

    /**
     * channel is not a parameter and is fixed to UPLOAD_CHANNEL; failedMovePath, mMimeType and
     * transferSize start as null or 0 and are set afterwards.
     */
    public FileUploadInfo(String fileName, String filePath, String parentId, String recordId,
            long mTime, long size, boolean isBackground, FileItemInfo fileItemInfo,
            ErrInfo errInfo, String pkg, String zoneId) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.parentId = parentId;
        this.recordId = recordId;
        this.mTime = mTime;
        this.size = size;
        this.isBackground = isBackground;
        this.pkg = pkg;
        this.zoneId = zoneId;
        this.channel = UPLOAD_CHANNEL;
        mFileItemInfo = fileItemInfo;
        mErrInfo = errInfo;
    }

    /**
     * Replaces any existing item info with one built from the file at filePath; if creation throws
     * IOException, the assignment never happens and the old value stays.
     */
    public void createItemInfo(Context context) throws IOException {
        mFileItemInfo = FileItemInfo.Factory.create(context, filePath);
    }

    public FileItemInfo getItemInfo() {
        return mFileItemInfo;
    }

    /**
     * Static-only holder; the private constructor throws, so even a reflective instantiation
     * fails.
     */
    public static class Factory {

        private Factory() {
            throw new IllegalStateException("FileUploadInfo.Factory class");
        }

        /**
         * file_name, file_path, parent_id, time, size and is_background are required, and their
         * getters throw JSONException when a key is absent. record_id, file_item_info, err_info
         * and failed_move_path are optional and stay null, while pkg and zoneId fall back to empty
         * strings through optString.
         */
        public static FileUploadInfo create(JSONObject obj)
                throws JSONException {

            FileItemInfo fileItemInfo = null;
            if (obj.has(JSON_OBJ_FILE_ITEM_INFO)) {
                // The nested value is fetched as text and parsed again, so it is accepted whether
                // it was stored as a nested object or as a JSON string.
                fileItemInfo = FileItemInfo.Factory
                        .create(new JSONObject(obj.getString(JSON_OBJ_FILE_ITEM_INFO)));
            }

            String recordId = obj.has(JSON_STR_RECORD_ID) ? obj.getString(JSON_STR_RECORD_ID)
                    : null;

            ErrInfo errInfo = null;
            if (obj.has(JSON_OBJ_ERR_INFO)) {
                errInfo = ErrInfo.Factory.create(new JSONObject(obj.getString(JSON_OBJ_ERR_INFO)));
            }

            String pkg = obj.optString(JSON_STRING_PKG);
            String zoneId = obj.optString(JSON_STRING_ZONEID);

            // The channel key is not read back; the constructor restores it.
            FileUploadInfo fi = new FileUploadInfo(
                    obj.getString(JSON_STR_FILE_NAME),
                    obj.getString(JSON_STR_FILE_PATH),
                    obj.getString(JSON_STR_PARENT_ID),
                    recordId,
                    obj.getLong(JSON_LONG_TIME),
                    obj.getLong(JSON_LONG_SIZE),
                    obj.getBoolean(JSON_BOOLEAN_IS_BACKGROUND),
                    fileItemInfo,
                    errInfo,
                    pkg,
                    zoneId);

            if (obj.has(JSON_STR_FAILED_MOVE_PATH)) {
                fi.setFailedMovePath(obj.getString(JSON_STR_FAILED_MOVE_PATH));
            }
            return fi;
        }

    }

    /**
     * org.json's put with a null value removes the key, so a null recordId or failedMovePath is
     * simply absent, and Factory.create's has() checks then read it back as null. err_info and
     * transferSize are not written, so a task round-tripped through this JSON returns without
     * them.
     */
    @Override
    public JSONObject toJSONObject() {
        try {
            JSONObject obj = new JSONObject();
            obj.put(JSON_STR_FILE_PATH, filePath);
            obj.put(JSON_STR_FAILED_MOVE_PATH, failedMovePath);
            obj.put(JSON_STR_FILE_NAME, fileName);
            obj.put(JSON_STR_PARENT_ID, parentId);
            obj.put(JSON_STR_CHANNEL, channel);
            obj.put(JSON_STR_RECORD_ID, recordId);
            obj.put(JSON_LONG_TIME, mTime);
            obj.put(JSON_BOOLEAN_IS_BACKGROUND, isBackground);
            obj.put(JSON_LONG_SIZE, size);
            if (mFileItemInfo != null) {
                obj.put(JSON_OBJ_FILE_ITEM_INFO, mFileItemInfo.toJSONObject());
            }
            obj.put(JSON_STRING_PKG, pkg);
            obj.put(JSON_STRING_ZONEID, zoneId);
            return obj;
        } catch (JSONException e) {
            // Rethrown unchecked so callers of the interface method need not handle JSONException.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Prefixes "u_" and joins the parts with underscores; for example, pkg "a", parentId "1", name
     * "x.jpg" and path "/s/x.jpg" give "u_a_1_x.jpg_/s/x.jpg".
     */
    public static String generateKey(String pkg, String parentId, String cloudFileName,
            String filepath) {
        return "u_" + pkg + "_" + parentId + "_" + cloudFileName + "_" + filepath;
    }

    /**
     * Accepts any string that starts with "u_" and contains at least two more underscores after
     * it, so the example key above matches and so does "u___". The pattern is compiled again on
     * every call.
     */
    public static boolean isKeyMatch(String key) {
        Pattern pattern = Pattern.compile("^u_.*_.*_.*$");
        return pattern.matcher(key).find();
    }

    @Override
    public String getPkg() {
        return pkg;
    }

    @Override
    public String getName() {
        return fileName;
    }

    /**
     * Returns the local path, the same value as getPath.
     */
    @Override
    public String getFileId() {
        return filePath;
    }

    @Override
    public String getPath() {
        return filePath;
    }

    /**
     * Recomputed on each call from final fields only, so it stays the same for the whole life of
     * the task.
     */
    @Override
    public String getKey() {
        return generateKey(pkg, parentId, fileName, filePath);
    }

    @Override
    public boolean isBackground() {
        return isBackground;
    }

    @Override
    public ErrInfo getErrInfo() {
        return mErrInfo;
    }

    @Override
    public void setErrInfo(ErrInfo info) {
        mErrInfo = info;
    }

    /**
     * Uploads carry no thumbnail, so this is always null.
     */
    @Override
    public String getThumbnailUrl() {
        return null;
    }

    public void setFailedMovePath(String path) {
        failedMovePath = path;
    }

    public String getFailedMovePath() {
        return failedMovePath;
    }

    @Override
    public long getTransferSize() {
        return transferSize;
    }

    /**
     * Stores the value and returns it.
     */
    @Override
    public long setTransferSize(long transferSize) {
        this.transferSize = transferSize;
        return this.transferSize;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public void setMimeType(String mimeType) {
        mMimeType = mimeType;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public long getTime() {
        return mTime;
    }

    @Override
    public void setTime(long time) {
        mTime = time;
    }

    /**
     * Null until item info comes from the constructor, createItemInfo, JSON or a parcel.
     */
    @Override
    public String getSha1() {
        return mFileItemInfo != null ? mFileItemInfo.sha1 : null;
    }

    public FileItemInfo getFileItemInfo() {
        return mFileItemInfo;
    }

    @Override
    public String toString() {
        return "FileUploadInfo{"
                + "fileName='" + fileName + '\''
                + ", filePath='" + filePath + '\''
                + ", parentId='" + parentId + '\''
                + ", channel='" + channel + '\''
                + ", recordId='" + recordId + '\''
                + ", isBackground=" + isBackground
                + ", size=" + size
                + ", failedMovePath='" + failedMovePath + '\''
                + ", mTime=" + mTime
                + ", mFileItemInfo=" + mFileItemInfo
                + ", mMimeType='" + mMimeType + '\''
                + ", mErrInfo=" + mErrInfo
                + ", pkg='" + pkg + '\''
                + ", zoneId='" + zoneId + '\''
                + ", transferSize=" + transferSize
                + ", taskId" + getKey()
                + '}';
    }

    /**
     * mTime, mErrInfo and transferSize are left out, so progress and error updates do not change
     * equality or the hash. failedMovePath, mFileItemInfo and mMimeType are included, so setting
     * any of them does change both.
     */
    @Override
    public int hashCode() {
        return Objects
                .hash(fileName, filePath, parentId, channel, recordId, isBackground, size,
                        failedMovePath, mFileItemInfo, mMimeType, pkg, zoneId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FileUploadInfo that = (FileUploadInfo) o;
        return isBackground == that.isBackground
                && size == that.size
                && Objects.equals(fileName, that.fileName)
                && Objects.equals(filePath, that.filePath)
                && Objects.equals(parentId, that.parentId)
                && Objects.equals(channel, that.channel)
                && Objects.equals(recordId, that.recordId)
                && Objects.equals(failedMovePath, that.failedMovePath)
                && Objects.equals(mFileItemInfo, that.mFileItemInfo)
                && Objects.equals(mMimeType, that.mMimeType)
                && Objects.equals(pkg, that.pkg)
                && Objects.equals(zoneId, that.zoneId)
                ;
    }

    /**
     * Parcelables
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor's read order exactly. failedMovePath,
     * mMimeType and mErrInfo are not written, so they are null on the receiving side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mFileItemInfo, 0);
        dest.writeString(fileName);
        dest.writeString(filePath);
        dest.writeString(parentId);
        dest.writeString(channel);
        dest.writeString(recordId);
        dest.writeByte((byte) (isBackground ? 1 : 0));
        dest.writeLong(size);
        dest.writeLong(mTime);
        dest.writeString(pkg);
        dest.writeString(zoneId);
        dest.writeLong(transferSize);
    }

    public static final Creator<FileUploadInfo> CREATOR = new Creator<FileUploadInfo>() {
        @Override
        public FileUploadInfo createFromParcel(Parcel source) {
            return new FileUploadInfo(source);
        }

        @Override
        public FileUploadInfo[] newArray(int size) {
            return new FileUploadInfo[size];
        }
    };

    /**
     * Reads in writeToParcel's order, starting with mFileItemInfo, which is loaded through
     * FileItemInfo's class loader so the nested parcelable can be resolved.
     */
    public FileUploadInfo(Parcel in) {
        mFileItemInfo = in.readParcelable(FileItemInfo.class.getClassLoader());
        fileName = in.readString();
        filePath = in.readString();
        parentId = in.readString();
        channel = in.readString();
        recordId = in.readString();
        isBackground = in.readByte() != 0;
        size = in.readLong();
        mTime = in.readLong();
        pkg = in.readString();
        zoneId = in.readString();
        transferSize = in.readLong();
    }
}
