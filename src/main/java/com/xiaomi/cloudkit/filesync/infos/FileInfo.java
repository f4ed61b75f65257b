/*
 * Describes one cloud file or folder, covering its id, name, server and local times, type, parent,
 * revision, status, size, label, sha1, cover URL and privacy status, and moves it to and from
 * JSON. Factory.create reads a JSON object into an instance and fills defaults for the optional
 * keys; toJSONObject writes it back. Folders carry no size, label or sha1 in either direction. The
 * two local times are read but not written, so after a round trip they fall back to the server
 * times.
 */
package com.xiaomi.cloudkit.filesync.infos;

import org.json.JSONException;
import org.json.JSONObject;

public class FileInfo {
    private static final String JSON_STR_REVISION = "revision";
    private static final String JSON_STR_SHA1 = "sha1";
    private static final String JSON_STR_STATUS = "status";
    private static final String JSON_STR_PARENT_ID = "parentId";
    private static final String JSON_STR_LABEL = "label";
    private static final String JSON_STR_FILE_ID = "id";
    private static final String JSON_STR_FILE_NAME = "name";
    private static final String JSON_STR_TYPE = "type";
    private static final String JSON_LONG_MODIFY_TIME = "modifyTime";
    private static final String JSON_LONG_LOCAL_MODIFY_TIME = "localModifyTime";
    private static final String JSON_LONG_CREATE_TIME = "createTime";
    private static final String JSON_LONG_LOCAL_CREATE_TIME = "localCreateTime";
    private static final String JSON_LONG_SIZE = "size";
    public static final String JSON_STR_PRIVACY_STATUS = "privacyStatus";

    /**
     * These are the two values privacyStatus is compared with. Factory.create uses FILE_NORMAL
     * when the JSON has no "privacyStatus" key.
     */
    public static final String FILE_PRIVACY = "PRIVACY";
    public static final String FILE_NORMAL = "NORMAL";

    public static final String FILE_TYPE_FOLDER = "folder";

    public static final String JSON_STR_COVER_URL = "coverUrl";

    /**
     * Factory.create gives this size to a non-folder whose JSON lacks "size". Folders get 0
     * instead, so -1 marks an unknown size apart from an empty file or a folder.
     */
    public static final int NOT_SHOW_SIZE = -1;

    public final String id;
    /**
     * Only the name and the cover URL can change after construction; every other field is final.
     */
    private String mName;
    public final long modifyTime;
    public final long createTime;
    public final long localModifyTime;
    public final long localCreateTime;
    public final String type;
    public final String parentId;
    public final String revision;
    public final String status;
    public final long size;
    public final String label;
    public final String sha1;
    private String mCoverUrl;
    public final String privacyStatus;

    public FileInfo(String id, String name, long modifyTime, long createTime, long localModifyTime,
                    long localCreateTime,
                    String type, String parentId, String revision, String status, long size,
                    String label,
                    String sha1, String coverUrl, String privacyStatus) {
        this.id = id;
        this.mName = name;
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
        this.mCoverUrl = coverUrl;
        this.privacyStatus = privacyStatus;
    }

    public String getCoverUrl() {
        return this.mCoverUrl;
    }

    public String getName() {
        return this.mName;
    }

    /**
     * Calls equals on privacyStatus, so the field must be non-null. Instances from Factory.create
     * always have a value, defaulting to FILE_NORMAL.
     */
    public boolean isPrivacy() {
        return privacyStatus.equals(FILE_PRIVACY);
    }

    public void setCoverUrl(String coverUrl) {
        this.mCoverUrl = coverUrl;
    }

    public void setName(String name) {
        this.mName = name;
    }

    /**
     * org.json's put drops the key when the value is null, so a null cover URL, label or sha1
     * leaves that key out of the result instead of writing a JSON null.
     */
    public JSONObject toJSONObject() throws JSONException {
        final JSONObject json = new JSONObject();
        json.put(JSON_STR_FILE_ID, id);
        json.put(JSON_STR_FILE_NAME, mName);
        json.put(JSON_LONG_MODIFY_TIME, modifyTime);
        json.put(JSON_LONG_CREATE_TIME, createTime);
        json.put(JSON_STR_TYPE, type);
        json.put(JSON_STR_PARENT_ID, parentId);
        json.put(JSON_STR_REVISION, revision);
        json.put(JSON_STR_STATUS, status);
        json.put(JSON_STR_COVER_URL, mCoverUrl);
        // The folder check mirrors Factory.create, which reads size, label and sha1 only for
        // non-folders, so these keys round-trip consistently.
        if (!FILE_TYPE_FOLDER.equals(type)) {
            json.put(JSON_LONG_SIZE, size);
            json.put(JSON_STR_LABEL, label);
            json.put(JSON_STR_SHA1, sha1);
        }
        json.put(JSON_STR_PRIVACY_STATUS, privacyStatus);
        return json;
    }

    public static class Factory {
        private Factory() {
            throw new IllegalStateException("Factory class");
        }

        /**
         * Required keys are type, id, name, modifyTime, createTime, parentId, revision and status,
         * plus label and sha1 for non-folders; a missing one throws JSONException. The keys size,
         * coverUrl, localModifyTime, localCreateTime and privacyStatus are optional.
         */
        public static FileInfo create(JSONObject json) throws JSONException {
            String label = null;
            String sha1 = null;
            long size = 0;
            // For a folder, label and sha1 stay null and size stays 0, and any size, label or sha1
            // keys in the JSON are ignored.
            if (!FILE_TYPE_FOLDER.equals(json.getString(JSON_STR_TYPE))) {
                if (json.has(JSON_LONG_SIZE)) {
                    size = json.getLong(JSON_LONG_SIZE);
                } else {
                    size = NOT_SHOW_SIZE;
                }
                label = json.getString(JSON_STR_LABEL);
                sha1 = json.getString(JSON_STR_SHA1);
            }

            String coverUrl = null;
            if (json.has(JSON_STR_COVER_URL)) {
                coverUrl = json.getString(JSON_STR_COVER_URL);
            }

            // A missing local time falls back to the matching server time: {"modifyTime":1000,...}
            // with no "localModifyTime" gives localModifyTime 1000.
            return new FileInfo(
                    json.getString(JSON_STR_FILE_ID),
                    json.getString(JSON_STR_FILE_NAME),
                    json.getLong(JSON_LONG_MODIFY_TIME),
                    json.getLong(JSON_LONG_CREATE_TIME),
                    json.has(JSON_LONG_LOCAL_MODIFY_TIME) ?
                            json.getLong(JSON_LONG_LOCAL_MODIFY_TIME) :
                            json.getLong(JSON_LONG_MODIFY_TIME),
                    json.has(JSON_LONG_LOCAL_CREATE_TIME) ?
                            json.getLong(JSON_LONG_LOCAL_CREATE_TIME) :
                            json.getLong(JSON_LONG_CREATE_TIME),
                    json.getString(JSON_STR_TYPE),
                    json.getString(JSON_STR_PARENT_ID),
                    json.getString(JSON_STR_REVISION),
                    json.getString(JSON_STR_STATUS),
                    size,
                    label,
                    sha1,
                    coverUrl,
                    json.has(JSON_STR_PRIVACY_STATUS) ? json.getString(JSON_STR_PRIVACY_STATUS) :
                            FILE_NORMAL
            );
        }
    }
}
