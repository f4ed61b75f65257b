/*
 * A mutable holder for one file's local state, filled through the constructor. Type, size and the
 * existence flag are fixed, while the parent, path, name, modify time, hash and status can be
 * updated as the file changes.
 */
package com.xiaomi.cloudkit.filesync.infos;

/**
 * The local side of a sync_file_info row (local_parent_id, local_file_path, local_file_name,
 * local_type, local_file_size, local_modify_time, local_sha1, local_version, local_status). The
 * last argument is kept as given: callers pass 1 for a file just read from disk, 0 otherwise.
 */
public class SyncLocalFileInfo {
    private String parentId;
    private String path;
    private String name;
    private final String type;
    private final long size;
    private long modifyTime;
    private String sha1;
    /**
     * Public and mutable with no accessor, unlike the other fields; it takes the constructor's
     * version argument.
     */
    public long localVersion;
    private String status;
    /**
     * Has a getter but no setter.
     */
    private final int localExist;

    public SyncLocalFileInfo(String parentId, String path, String name, String type, long size,
                             long modifyTime, String sha1, long version, String status, int localExist) {
        this.parentId = parentId;
        this.path = path;
        this.name = name;
        this.type = type;
        this.size = size;
        this.modifyTime = modifyTime;
        this.sha1 = sha1;
        this.localVersion = version;
        this.status = status;
        this.localExist = localExist;
    }

    public String getParentId() { return parentId; }
    public void setParentId(String parentId) { this.parentId = parentId; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public long getSize() { return size; }
    public long getModifyTime() { return modifyTime; }
    public void setModifyTime(long modifyTime) { this.modifyTime = modifyTime; }
    public String getSha1() { return sha1; }
    public void setSha1(String sha1) { this.sha1 = sha1; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public int getLocalExist() { return localExist; }

    @Override
    public String toString() {
        // Leaves out localVersion and localExist, so two objects with the same printed text can
        // still differ in those fields.
        return "SyncLocalFileInfo{parentId='" + parentId + "', path='" + path + "', name='" + name + "', type='" + type
                + "', size=" + size + ", modifyTime=" + modifyTime + ", sha1='" + sha1 + "', status='" + status + "'}";
    }
}
