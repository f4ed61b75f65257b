/*
 * Bundles the cloud-side, local-side and target views of one synced file with its local file id
 * and group id, all fixed at construction. It adds four mutable fields that are set later through
 * setters: the local status, the folder item count, the target revision and the task id. toString
 * prints everything, calling each nested object's own toString.
 */
package com.xiaomi.cloudkit.filesync.infos;

import com.xiaomi.cloudkit.filesync.protocol.SyncCloudFileInfo;

public class SyncTotalFileInfo {
    public final SyncCloudFileInfo cloudFileInfo;
    public final SyncLocalFileInfo localFileInfo;
    public final SyncTargetInfo targetFileInfo;
    public final String localFileId;
    public final String groupId;
    /**
     * Until their setters run, status, targetRevision and taskId are null and folderItemCount is
     * 0. So getStatus returns null for a newly built instance.
     */
    private LocalStatus status;
    private int folderItemCount;
    private String targetRevision;
    private String taskId;

    /**
     * None of the five arguments is checked, so any of them may be null. The references are stored
     * directly, so later changes to the nested objects show through this instance.
     */
    public SyncTotalFileInfo(SyncCloudFileInfo cloudFileInfo,
                             SyncLocalFileInfo localFileInfo,
                             SyncTargetInfo targetFileInfo,
                             String localFileId,
                             String groupId
    ) {
        this.cloudFileInfo = cloudFileInfo;
        this.localFileInfo = localFileInfo;
        this.targetFileInfo = targetFileInfo;
        this.localFileId = localFileId;
        this.groupId = groupId;
    }

    public int getFolderItemCount() {
        return this.folderItemCount;
    }

    /**
     * The same value is also reachable through the public final field localFileId.
     */
    public String getLocalFileId() {
        return this.localFileId;
    }

    public LocalStatus getStatus() {
        return this.status;
    }

    public String getTargetRevision() {
        return this.targetRevision;
    }

    public String getTaskId() {
        return this.taskId;
    }

    public void setFolderItemCount(int folderItemCount) {
        this.folderItemCount = folderItemCount;
    }

    public void setStatus(LocalStatus status) {
        this.status = status;
    }

    public void setTargetRevision(String targetRevision) {
        this.targetRevision = targetRevision;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    @Override
    public String toString() {
        return "SyncTotalFileInfo{"
                + "cloudFileInfo=" + cloudFileInfo
                + ", localFileInfo=" + localFileInfo
                + ", targetFileInfo=" + targetFileInfo
                + ", localFileId='" + localFileId + '\''
                + ", status=" + status
                + ", targetRevision='" + targetRevision + '\''
                + ", taskId='" + taskId + '\''
                + ", groupId='" + groupId + '\''
                + ", folderItemCount=" + folderItemCount
                + '}';
    }
}
