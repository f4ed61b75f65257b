/*
 * Holds one file or folder entry pulled from the cloud service; every field is final except
 * specPath. Factory builds entries from server JSON: createFromServerJson handles live entries,
 * and createPurgedInfoFromServerJson handles entries the server reports only by id, type, revision
 * and status. Instances cross process boundaries as parcels, written and read in one fixed field
 * order. isPrivacy reads privacyStatus, which both factories default to STATUS_NORMAL when the
 * server omits it.
 */
package com.xiaomi.cloudkit.filesync.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户服务端拉取到的数据
 */
public class SyncCloudFileInfo implements Parcelable {

    /**
     * Key names in the server's JSON; each must equal the key the service sends, or the required
     * getters throw JSONException.
     */
    private static final String JSON_STR_FILE_ID = "id";
    private static final String JSON_STR_PARENT_ID = "parentId";
    private static final String JSON_STR_FILE_NAME = "name";
    private static final String JSON_LONG_MODIFY_TIME = "modifyTime";
    private static final String JSON_LONG_CREATE_TIME = "createTime";
    private static final String JSON_LONG_LOCAL_MODIFY_TIME = "localModifyTime";
    private static final String JSON_LONG_LOCAL_CREATE_TIME = "localCreateTime";

    private static final String JSON_STR_TYPE = "type";
    private static final String JSON_STR_REVISION = "revision";
    private static final String JSON_STR_STATUS = "status";
    private static final String JSON_LONG_SIZE = "size";
    private static final String JSON_STR_LABEL = "label";
    private static final String JSON_STR_SHA1 = "sha1";
    /**
     * Public so other code can read the same key; a privacyStatus equal to FILE_PRIVACY makes
     * isPrivacy return true.
     */
    public static final String JSON_STR_PRIVACY_STATUS = "privacyStatus";
    public static final String FILE_PRIVACY = "PRIVACY";

    /**
     * Known status values; the factories copy the server's status string unchanged and never check
     * it against these.
     */
    public static final String STATUS_NORMAL = "normal";
    public static final String STATUS_DELETED = "deleted";

    /**
     * 彻底删除了
     */
    public static final String STATUS_PURGED = "purged";

    /**
     * 云空间文件id
     */
    public final String id;
    /**
     * 父目录id
     */
    public final String parentId;
    /**
     * 文件名
     */
    public final String name;
    /**
     * 修改时间
     */
    public final long modifyTime;
    /**
     * 创建时间
     */
    public final long createTime;
    /**
     * 本地修改时间
     */
    public final long localModifyTime;
    /**
     * 本地创建的时间点
     */
    public final long localCreateTime;

    /**
     * 文件类型
     */
    public final String type;
    /**
     * 云空间文件版本号
     */
    public final String revision;
    /**
     * 当前状态
     */
    public final String status;
    /**
     * 文件大小，目录此字段值为 0
     */
    public final long size;
    /**
     * 文件sha1
     */
    public final String sha1;
    /**
     * 文件Label
     */
    public final String label;

    public final String privacyStatus;
    /**
     * Both factories set this to false; it only takes another value through the constructor or a
     * parcel.
     */
    public final boolean hasError;

    /**
     * Mutable and left out of the parcel and toString, so it is lost once the object crosses a
     * parcel.
     */
    public String specPath;

    public SyncCloudFileInfo(String id, String name, long modifyTime,
            long createTime, long localModifyTime,
            long localCreateTime, String type,
            String parentId, String revision, String status,
            long size, String label, String sha1, String privacyStatus, boolean hasError) {
        super();
        this.id = id;
        this.name = name;
        this.modifyTime = modifyTime;
        this.createTime = createTime;
        this.localModifyTime = localModifyTime;
        this.localCreateTime = localCreateTime;
        this.type = type;
        this.parentId = parentId;
        this.revision = revision;
        this.status = status;
        this.size = size;
        this.label = label;
        this.sha1 = sha1;
        this.privacyStatus = privacyStatus;
        this.hasError = hasError;
    }

    public static class Factory {

        private Factory() {
            throw new IllegalStateException("Factory class");
        }

        /**
         * type, id, name, modifyTime, createTime, parentId, revision and status are required for
         * every entry. For non-folders, label, sha1 and size are required too, and a missing key
         * throws JSONException.
         */
        public static SyncCloudFileInfo createFromServerJson(JSONObject jObject)
                throws JSONException {
            String label = null;
            String sha1 = null;
            long localModifyTime = 0;
            long localCreateTime = 0;
            long size = 0;

            // 文件夹不读取 label、sha1、本地时间和大小
            if (!"folder".equals(jObject.getString(JSON_STR_TYPE))) {
                label = jObject.getString(JSON_STR_LABEL);
                sha1 = jObject.getString(JSON_STR_SHA1);
                // A missing local time falls back to the server time; for example, createTime 1000
                // with no localCreateTime gives localCreateTime 1000.
                localCreateTime = jObject.has(JSON_LONG_LOCAL_CREATE_TIME) ? jObject
                        .getLong(JSON_LONG_LOCAL_CREATE_TIME)
                        : jObject.getLong(JSON_LONG_CREATE_TIME);
                localModifyTime = jObject.has(JSON_LONG_LOCAL_MODIFY_TIME) ? jObject
                        .getLong(JSON_LONG_LOCAL_MODIFY_TIME)
                        : jObject.getLong(JSON_LONG_MODIFY_TIME);
                size = jObject.getLong(JSON_LONG_SIZE);
            }

            // hasError is always false for entries built from server JSON.
            SyncCloudFileInfo info = new SyncCloudFileInfo(
                    jObject.getString(JSON_STR_FILE_ID),
                    jObject.getString(JSON_STR_FILE_NAME),
                    jObject.getLong(JSON_LONG_MODIFY_TIME),
                    jObject.getLong(JSON_LONG_CREATE_TIME),
                    localModifyTime,
                    localCreateTime,
                    jObject.getString(JSON_STR_TYPE),
                    jObject.getString(JSON_STR_PARENT_ID),
                    jObject.getString(JSON_STR_REVISION),
                    jObject.getString(JSON_STR_STATUS),
                    size,
                    label,
                    sha1,
                    jObject.has(JSON_STR_PRIVACY_STATUS) ? jObject.getString(JSON_STR_PRIVACY_STATUS)
                                                         : STATUS_NORMAL,
                    false);


            return info;
        }

        /**
         * 云端直接彻底删除
         * @param jObject jsonObject
         * @return SyncCloudFileInfo
         * @throws JSONException JSONException
         */
        public static SyncCloudFileInfo createPurgedInfoFromServerJson(JSONObject jObject)
                throws JSONException {

            // Only id, type, revision, status and privacyStatus come from the JSON. Name, label
            // and sha1 are empty strings, and every time and the size are 0, so only the id
            // identifies which entry was purged.
            SyncCloudFileInfo info = new SyncCloudFileInfo(
                    jObject.getString(JSON_STR_FILE_ID),
                    "",
                    0,
                    0,
                    0,
                    0,
                    jObject.getString(JSON_STR_TYPE),
                    // 此处 parentId 置空
                    "",
                    jObject.getString(JSON_STR_REVISION),
                    jObject.getString(JSON_STR_STATUS),
                    0,
                    "",
                    "",
                    jObject.has(JSON_STR_PRIVACY_STATUS) ? jObject.getString(JSON_STR_PRIVACY_STATUS)
                                                         : STATUS_NORMAL,
                    false);

            return info;
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "SyncCloudFileInfo{" +
                "id='" + id + '\'' +
                ", parentId='" + parentId + '\'' +
                ", name='" + name + '\'' +
                ", sha1='" + sha1 + '\'' +
                ", status='" + status + '\'' +
                ", type='" + type + '\'' +
                ", size=" + size +
                ", label='" + label + '\'' +
                ", hasError=" + hasError +
                '}';
    }

    /**
     * The order must mirror the Parcel constructor; changing one side without the other shifts
     * every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeLong(modifyTime);
        dest.writeLong(createTime);
        dest.writeLong(localModifyTime);
        dest.writeLong(localCreateTime);
        dest.writeString(type);
        dest.writeString(parentId);
        dest.writeString(revision);
        dest.writeString(status);
        dest.writeLong(size);
        dest.writeString(label);
        dest.writeString(sha1);
        dest.writeString(privacyStatus);
        dest.writeBoolean(hasError);
    }

    public static final Creator<SyncCloudFileInfo> CREATOR = new Creator<SyncCloudFileInfo>() {
        @Override
        public SyncCloudFileInfo createFromParcel(Parcel source) {
            return new SyncCloudFileInfo(source);
        }

        @Override
        public SyncCloudFileInfo[] newArray(int size) {
            return new SyncCloudFileInfo[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them; specPath is not in the parcel and
     * starts as null.
     */
    public SyncCloudFileInfo(Parcel in) {
        id = in.readString();
        name = in.readString();
        modifyTime = in.readLong();
        createTime = in.readLong();
        localModifyTime = in.readLong();
        localCreateTime = in.readLong();
        type = in.readString();
        parentId = in.readString();
        revision = in.readString();
        status = in.readString();
        size = in.readLong();
        label = in.readString();
        sha1 = in.readString();
        privacyStatus = in.readString();
        hasError = in.readBoolean();
    }

    public boolean hasError() {
        return hasError;
    }


    public String getSpecPath() {
        return specPath;
    }

    /**
     * Exact, case-sensitive comparison. privacyStatus is never null from the factories, because a
     * missing value becomes STATUS_NORMAL.
     */
    public boolean isPrivacy() {
        return privacyStatus.equals(FILE_PRIVACY);
    }
    public void setSpecPath(String specPath) {
        this.specPath = specPath;
    }
}
