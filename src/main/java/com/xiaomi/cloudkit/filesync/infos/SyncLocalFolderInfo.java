package com.xiaomi.cloudkit.filesync.infos;

/** A local folder row that has no cloud id yet: its local id, its parent's id and its name. */
public class SyncLocalFolderInfo {
    public final String localFileId;
    public final String parentId;
    public final String name;

    public SyncLocalFolderInfo(String localFileId, String parentId, String name) {
        this.localFileId = localFileId;
        this.parentId = parentId;
        this.name = name;
    }

    @Override
    public String toString() {
        return "SyncLocalFolderInfo{localFileId='" + localFileId + "', parentId='" + parentId + "', name='" + name + "'}";
    }
}
