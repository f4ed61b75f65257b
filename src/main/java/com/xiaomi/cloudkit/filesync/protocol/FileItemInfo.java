/*
 * Records a file's SHA-1, an md5 slot and its creation and modification times in milliseconds. It
 * moves that record between a local file or content URI, JSON and an Android Parcel.
 * Factory.create(Context, String) reads a real file or a content URI. Factory.create(JSONObject)
 * and toJSONObject round-trip the same four keys, and writeToParcel and the Parcel constructor
 * share a fixed field order. Instances are immutable and compare by all four fields.
 */
package com.xiaomi.cloudkit.filesync.protocol;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.cloudkit.common.utils.CKLogger;
import com.xiaomi.cloudkit.filesync.util.CoderManager;
import com.xiaomi.cloudkit.filesync.util.SyncFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class FileItemInfo implements Parcelable {
    public static final Parcelable.Creator<FileItemInfo> CREATOR = new Parcelable.Creator<FileItemInfo>() {
        @Override
        public FileItemInfo createFromParcel(Parcel parcel) {
            return new FileItemInfo(parcel);
        }

        @Override
        public FileItemInfo[] newArray(int i) {
            return new FileItemInfo[i];
        }
    };
    public static final String JSON_LONG_CREATE_TIME = "localCreateTime";
    public static final String JSON_LONG_LAST_MODIFY_TIME = "localModifyTime";
    public static final String JSON_STR_MD5 = "md5";
    public static final String JSON_STR_SHA1 = "sha1";
    public final long createTime;
    public final long lastModifyTime;
    public final String md5;
    public final String sha1;

    public static class Factory {
        private Factory() {
            throw new IllegalStateException("private constructor of FileItemInfo.Factory");
        }

        /**
         * Both times default to the current clock, so a content URI with no row or no date columns
         * still yields an object.
         */
        public static FileItemInfo create(Context context, String path) throws IOException {
            long modifyTime = System.currentTimeMillis();
            long createTime = modifyTime;
            if (path.startsWith("content")) {
                Cursor cursor = context.getContentResolver().query(Uri.parse(path), null, null, null, null);
                // A null cursor or an empty result keeps the default times. The cursor is closed
                // in both the empty case and the filled case.
                if (cursor == null || !cursor.moveToFirst()) {
                    if (cursor != null) {
                        cursor.close();
                    }
                } else {
                    try {
                        // getColumnIndexOrThrow throws IllegalArgumentException when a column is
                        // missing. That exception is caught and logged, and both times keep their
                        // defaults because neither has been assigned yet.
                        int addedIndex = cursor.getColumnIndexOrThrow("date_added");
                        int modifiedIndex = cursor.getColumnIndexOrThrow("date_modified");
                        // The code treats both columns as seconds and converts them to
                        // milliseconds, the unit File.lastModified uses. For example, 60 becomes
                        // 60000.
                        TimeUnit timeUnit = TimeUnit.SECONDS;
                        createTime = timeUnit.toMillis(cursor.getLong(addedIndex));
                        modifyTime = timeUnit.toMillis(cursor.getLong(modifiedIndex));
                    } catch (IllegalArgumentException e) {
                        CKLogger.e("FileItemInfo", "error", e);
                    }
                    cursor.close();
                }
                // md5 is always the empty string from this factory, and the hash is taken from a
                // stream opened on the URI.
                return new FileItemInfo("", CoderManager.encodeSHA1(context.getContentResolver().openInputStream(Uri.parse(path))), modifyTime, createTime);
            }
            File file = new File(path);
            // A path that is missing or names a directory is rejected with IOException instead of
            // being hashed.
            if (SyncFileUtils.reliableNotExists(file) || !file.isFile()) {
                throw new IOException(path.concat(" file info error."));
            }
            return new FileItemInfo("", CoderManager.encodeSHA1(file), file.lastModified(), SyncFileUtils.getCreateTime(file));
        }

        /**
         * All four keys are required, and a missing one makes getString or getLong throw
         * JSONException.
         */
        public static FileItemInfo create(JSONObject object) throws JSONException {
            return new FileItemInfo(object.getString(FileItemInfo.JSON_STR_MD5), object.getString(FileItemInfo.JSON_STR_SHA1), object.getLong(FileItemInfo.JSON_LONG_LAST_MODIFY_TIME), object.getLong(FileItemInfo.JSON_LONG_CREATE_TIME));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        FileItemInfo fileItemInfo = (FileItemInfo) obj;
        return this.lastModifyTime == fileItemInfo.lastModifyTime && this.createTime == fileItemInfo.createTime && Objects.equals(this.md5, fileItemInfo.md5) && Objects.equals(this.sha1, fileItemInfo.sha1);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.md5, this.sha1, Long.valueOf(this.lastModifyTime), Long.valueOf(this.createTime));
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject object = new JSONObject();
        object.put(JSON_STR_MD5, this.md5);
        object.put(JSON_STR_SHA1, this.sha1);
        object.put(JSON_LONG_LAST_MODIFY_TIME, this.lastModifyTime);
        object.put(JSON_LONG_CREATE_TIME, this.createTime);
        return object;
    }

    @Override
    public String toString() {
        return "FileItemInfo{md5='" + this.md5 + "', sha1='" + this.sha1 + "', lastModifyTime=" + this.lastModifyTime + ", createTime=" + this.createTime + '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.md5);
        parcel.writeString(this.sha1);
        parcel.writeLong(this.lastModifyTime);
        parcel.writeLong(this.createTime);
    }

    public FileItemInfo(String md5, String sha1, long lastModifyTime, long createTime) {
        this.md5 = md5;
        this.sha1 = sha1;
        this.lastModifyTime = lastModifyTime;
        this.createTime = createTime;
    }

    public FileItemInfo(Parcel parcel) {
        this.md5 = parcel.readString();
        this.sha1 = parcel.readString();
        this.lastModifyTime = parcel.readLong();
        this.createTime = parcel.readLong();
    }
}
