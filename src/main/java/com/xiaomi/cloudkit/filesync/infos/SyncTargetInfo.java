/*
 * Holds three strings, a parent id, a name and a sha1, behind getters and setters, and prints all
 * three in toString. SyncTotalFileInfo keeps one as its targetFileInfo. None of the values is
 * checked, so null is stored as given and printed as 'null'.
 */
package com.xiaomi.cloudkit.filesync.infos;

public class SyncTargetInfo {
    private String targetSyncParentId;
    private String targetSyncName;
    private String targetSyncSha1;

    /**
     * The arguments are stored in order as parent id, name and sha1. Because all three are
     * strings, swapped arguments are not caught when the code is compiled.
     */
    public SyncTargetInfo(String targetSyncParentId, String targetSyncName, String targetSyncSha1) {
        this.targetSyncParentId = targetSyncParentId;
        this.targetSyncName = targetSyncName;
        this.targetSyncSha1 = targetSyncSha1;
    }

    public String getTargetSyncName() {
        return this.targetSyncName;
    }

    public String getTargetSyncParentId() {
        return this.targetSyncParentId;
    }

    public String getTargetSyncSha1() {
        return this.targetSyncSha1;
    }

    public void setTargetSyncName(String targetSyncName) {
        this.targetSyncName = targetSyncName;
    }

    public void setTargetSyncParentId(String targetSyncParentId) {
        this.targetSyncParentId = targetSyncParentId;
    }

    public void setTargetSyncSha1(String targetSyncSha1) {
        this.targetSyncSha1 = targetSyncSha1;
    }

    @Override
    public String toString() {
        return "SyncTargetInfo{" +
                "targetSyncParentId='" + targetSyncParentId + '\'' +
                ", targetSyncName='" + targetSyncName + '\'' +
                ", targetSyncSha1='" + targetSyncSha1 + '\'' +
                '}';
    }
}
