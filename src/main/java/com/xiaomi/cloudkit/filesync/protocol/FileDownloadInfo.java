/*
 * Describes one file to download and moves it between three forms: a JSON object (Factory.create
 * reads it, toJSONObject writes it), an Android Parcel (writeToParcel and the Parcel constructor),
 * and a string key built from package, file id, SHA-1 and path. Most fields are final. mTime,
 * transferSize and mErrInfo are the mutable progress fields that the TransferFileBaseInfo setters
 * change. The JSON and Parcel forms carry different fields: the Parcel form drops thumbnailUrl,
 * sha1ToCheck and the error, and the written JSON drops thumbnailUrl but keeps the error and
 * sha1ToCheck.
 */
package com.xiaomi.cloudkit.filesync.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.cloudkit.filesync.infos.ErrInfo;
import com.xiaomi.cloudkit.filesync.infos.TransferFileBaseInfo;


import java.util.Objects;
import java.util.regex.Pattern;


import org.json.JSONException;
import org.json.JSONObject;

public class FileDownloadInfo implements Parcelable, TransferFileBaseInfo {
    private static final String JSON_BOOLEAN_IS_BACKGROUND = "is_background";
    /**
     * The key is named file_type but holds the isCloudDocument boolean. Factory.create reads it
     * with getBoolean, so the stored value has to be a boolean or the text true or false.
     */
    private static final String JSON_BOOLEAN_IS_CLOUD_DOCUMENT = "file_type";
    private static final String JSON_LONG_SIZE = "size";
    private static final String JSON_LONG_TIME = "time";
    private static final String JSON_STRING_PKG = "pkg";
    private static final String JSON_STRING_ZONEID = "zoneId";
    private static final String JSON_STR_FILE_ID = "fileId";
    private static final String JSON_STR_FILE_NAME = "file_name";
    private static final String JSON_STR_FILE_PATH = "file_path";
    private static final String JSON_STR_FILE_SHA1 = "sha1";
    /**
     * toJSONObject writes this key but Factory.create does not read it, so a parsed object starts
     * with transferSize 0.
     */
    private static final String JSON_TRANSFER_SIZE = "transferSize_size";
    /**
     * Rebuilds instances through the Parcel constructor, which has to read fields in the order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<FileDownloadInfo> CREATOR = new Parcelable.Creator<FileDownloadInfo>() {
        @Override
        public FileDownloadInfo createFromParcel(Parcel parcel) {
            return new FileDownloadInfo(parcel);
        }

        @Override
        public FileDownloadInfo[] newArray(int i) {
            return new FileDownloadInfo[i];
        }
    };
    public final String fileId;
    public final String fileName;
    public final String filePath;
    public final String sha1;
    public final boolean isBackground;
    public final boolean isCloudDocument;
    /**
     * mErrInfo, mTime and transferSize change after construction and are left out of equals and
     * hashCode, so an object's hash stays the same while a transfer updates them.
     */
    public ErrInfo mErrInfo;
    public long mTime;
    public final long size;
    /**
     * Optional. It is serialized to JSON only when non-null and never through a Parcel.
     */
    public final String sha1ToCheck;
    public final String thumbnailUrl;
    public final String pkg;
    public final String zoneId;
    public long transferSize;

    public static class Factory {
        /**
         * Throws so that the holder of static factory methods can't be instantiated, even by
         * reflection.
         */
        private Factory() {
            throw new IllegalStateException("FileDownLoadInfo.Factory class");
        }

        /**
         * The keys fileId, file_name, sha1, file_type, is_background, size and time are required,
         * and getString, getBoolean or getLong throws JSONException when one is absent. file_path,
         * thumb_url and err_info become null when absent, and sha1_to_check, pkg and zoneId fall
         * back to null through optString.
         */
        public static FileDownloadInfo create(JSONObject object) throws JSONException {
            String filePath = object.has(FileDownloadInfo.JSON_STR_FILE_PATH) ? object.getString(FileDownloadInfo.JSON_STR_FILE_PATH) : null;
            String thumbnailUrl = object.has("thumb_url") ? object.getString("thumb_url") : null;
            // err_info is fetched as a string and parsed into its own JSONObject before
            // ErrInfo.Factory.create builds the error from it.
            ErrInfo errInfo = object.has("err_info") ? ErrInfo.Factory.create(new JSONObject(object.getString("err_info"))) : null;
            return new FileDownloadInfo(object.getString(FileDownloadInfo.JSON_STR_FILE_ID), object.getString(FileDownloadInfo.JSON_STR_FILE_NAME), filePath, object.getString(FileDownloadInfo.JSON_STR_FILE_SHA1), object.getBoolean(FileDownloadInfo.JSON_BOOLEAN_IS_CLOUD_DOCUMENT), object.getBoolean(FileDownloadInfo.JSON_BOOLEAN_IS_BACKGROUND), object.getLong(FileDownloadInfo.JSON_LONG_SIZE), object.getLong(FileDownloadInfo.JSON_LONG_TIME), thumbnailUrl, errInfo, object.optString("sha1_to_check", null), object.optString(FileDownloadInfo.JSON_STRING_PKG, null), object.optString(FileDownloadInfo.JSON_STRING_ZONEID, null));
        }
    }

    /**
     * Builds the key by plain concatenation with no separator between pkg and fileId, and null
     * arguments appear as the text null. For example, pkg "p", fileId "f", sha1 "s" and filePath
     * "/a" give "d_pf_s_/a".
     */
    public static String generateKey(String pkg, String fileId, String sha1, String filePath) {
        return "d_" + pkg + fileId + "_" + sha1 + "_" + filePath;
    }

    /**
     * Accepts any string that starts with d_ and has at least two more underscores after it, so
     * every generateKey result matches, and so do other strings of that shape. For example,
     * "d_pf_s_/a" matches and "d_x_y" does not. The pattern is compiled again on each call.
     */
    public static boolean isKeyMatch(String key) {
        return Pattern.compile("^d_.*_.*_.*$").matcher(key).find();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public long getSize() {
        return this.size;
    }

    @Override
    public long getTransferSize() {
        return this.transferSize;
    }

    @Override
    public long getTime() {
        return this.mTime;
    }

    @Override
    public boolean isBackground() {
        return this.isBackground;
    }

    @Override
    public void setTime(long time) {
        this.mTime = time;
    }

    @Override
    public long setTransferSize(long transferSize) {
        this.transferSize = transferSize;
        return transferSize;
    }

    @Override
    public JSONObject toJSONObject() {
        try {
            // JSONObject.put with a null value removes the key, so a null filePath, pkg or zoneId
            // is absent from the result, and Factory.create reads it back as null.
            JSONObject object = new JSONObject();
            object.put(JSON_STR_FILE_ID, this.fileId);
            object.put(JSON_STR_FILE_NAME, this.fileName);
            object.put(JSON_STR_FILE_PATH, this.filePath);
            object.put(JSON_STR_FILE_SHA1, this.sha1);
            object.put(JSON_BOOLEAN_IS_CLOUD_DOCUMENT, this.isCloudDocument);
            object.put(JSON_BOOLEAN_IS_BACKGROUND, this.isBackground);
            object.put(JSON_LONG_SIZE, this.size);
            object.put(JSON_LONG_TIME, this.mTime);
            object.put(JSON_STRING_PKG, this.pkg);
            object.put(JSON_STRING_ZONEID, this.zoneId);
            object.put(JSON_TRANSFER_SIZE, this.transferSize);
            ErrInfo errInfo = this.mErrInfo;
            if (errInfo != null) {
                object.put("err_info", errInfo.toJSONObject());
            }
            String checkSha1 = this.sha1ToCheck;
            if (checkSha1 != null) {
                object.put("sha1_to_check", checkSha1);
            }
            return object;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        // pkg, zoneId and transferSize are not included in this text.
        StringBuilder sb = new StringBuilder("FileDownloadInfo{fileId='");
        sb.append(this.fileId);
        sb.append("', fileName='");
        sb.append(this.fileName);
        sb.append("', sha1='");
        sb.append(this.sha1);
        sb.append("', filePath='");
        sb.append(this.filePath);
        sb.append("', isCloudDocument=");
        sb.append(this.isCloudDocument);
        sb.append(", isBackground=");
        sb.append(this.isBackground);
        sb.append(", mTime=");
        sb.append(this.mTime);
        sb.append(", size=");
        sb.append(this.size);
        sb.append(", thumbnailUrl='");
        sb.append(this.thumbnailUrl);
        sb.append("', mErrInfo=");
        sb.append(this.mErrInfo);
        sb.append(", sha1ToCheck='");
        return sb.append(this.sha1ToCheck).append('}').toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This field order is the wire format. The Parcel constructor reads fileId, fileName,
        // sha1, filePath, the two flags, mTime, size, pkg, zoneId and transferSize in exactly this
        // order, so any change has to be made in both places. thumbnailUrl, sha1ToCheck and
        // mErrInfo are not written.
        parcel.writeString(this.fileId);
        parcel.writeString(this.fileName);
        parcel.writeString(this.sha1);
        parcel.writeString(this.filePath);
        // Each boolean is written as one byte, 1 or 0, and the reader treats any non-zero byte as
        // true.
        parcel.writeByte(this.isCloudDocument ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.isBackground ? (byte) 1 : (byte) 0);
        parcel.writeLong(this.mTime);
        parcel.writeLong(this.size);
        parcel.writeString(this.pkg);
        parcel.writeString(this.zoneId);
        parcel.writeLong(this.transferSize);
    }

    /**
     * transferSize is not a parameter and starts at 0.
     */
    public FileDownloadInfo(String fileId, String fileName, String filePath, String sha1, boolean isCloudDocument, boolean isBackground, long size, long time, String thumbnailUrl, ErrInfo errInfo, String sha1ToCheck, String pkg, String zoneId) {
        this.fileId = fileId;
        this.fileName = fileName;
        this.filePath = filePath;
        this.sha1 = sha1;
        this.isCloudDocument = isCloudDocument;
        this.isBackground = isBackground;
        this.size = size;
        this.mTime = time;
        this.thumbnailUrl = thumbnailUrl;
        this.mErrInfo = errInfo;
        this.sha1ToCheck = sha1ToCheck;
        this.pkg = pkg;
        this.zoneId = zoneId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        FileDownloadInfo fileDownloadInfo = (FileDownloadInfo) obj;
        // Compares the eleven identity fields but not mTime, transferSize or mErrInfo. The same
        // eleven fields feed hashCode, which keeps the two consistent. A Parcel copy of an object
        // whose thumbnailUrl or sha1ToCheck is set will not equal the original, because the copy
        // has them null.
        return this.isCloudDocument == fileDownloadInfo.isCloudDocument && this.isBackground == fileDownloadInfo.isBackground && this.size == fileDownloadInfo.size && Objects.equals(this.fileId, fileDownloadInfo.fileId) && Objects.equals(this.fileName, fileDownloadInfo.fileName) && Objects.equals(this.sha1, fileDownloadInfo.sha1) && Objects.equals(this.filePath, fileDownloadInfo.filePath) && Objects.equals(this.thumbnailUrl, fileDownloadInfo.thumbnailUrl) && Objects.equals(this.sha1ToCheck, fileDownloadInfo.sha1ToCheck) && Objects.equals(this.pkg, fileDownloadInfo.pkg) && Objects.equals(this.zoneId, fileDownloadInfo.zoneId);
    }

    @Override
    public ErrInfo getErrInfo() {
        return this.mErrInfo;
    }

    @Override
    public String getFileId() {
        return this.fileId;
    }

    @Override
    public String getKey() {
        // Derived only from pkg, fileId, sha1 and filePath, so two instances that differ only in
        // other fields share a key.
        return generateKey(this.pkg, this.fileId, this.sha1, this.filePath);
    }

    @Override
    public String getName() {
        return this.fileName;
    }

    @Override
    public String getPath() {
        return this.filePath;
    }

    @Override
    public String getPkg() {
        return this.pkg;
    }

    @Override
    public String getSha1() {
        return this.sha1;
    }

    @Override
    public String getThumbnailUrl() {
        return this.thumbnailUrl;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.fileId, this.fileName, this.sha1, this.filePath, Boolean.valueOf(this.isCloudDocument), Boolean.valueOf(this.isBackground), Long.valueOf(this.size), this.thumbnailUrl, this.sha1ToCheck, this.pkg, this.zoneId);
    }

    @Override
    public void setErrInfo(ErrInfo errInfo) {
        this.mErrInfo = errInfo;
    }

    public FileDownloadInfo(Parcel parcel) {
        this.fileId = parcel.readString();
        this.fileName = parcel.readString();
        this.sha1 = parcel.readString();
        this.filePath = parcel.readString();
        this.isCloudDocument = parcel.readByte() != 0;
        this.isBackground = parcel.readByte() != 0;
        this.mTime = parcel.readLong();
        this.size = parcel.readLong();
        // These three fields are not in the Parcel, so a restored copy always has them null, and
        // an error set on the sender is not carried across.
        this.thumbnailUrl = null;
        this.mErrInfo = null;
        this.sha1ToCheck = null;
        this.pkg = parcel.readString();
        this.zoneId = parcel.readString();
        this.transferSize = parcel.readLong();
    }
}
