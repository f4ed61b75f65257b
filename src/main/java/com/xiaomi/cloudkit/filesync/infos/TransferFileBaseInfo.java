/*
 * A shared view of an upload or download task, so progress, timing, errors and the JSON form can
 * be handled without knowing the direction.
 */
package com.xiaomi.cloudkit.filesync.infos;

import org.json.JSONObject;

/** What an upload and a download task have in common. */
public interface TransferFileBaseInfo {
    long getSize();
    long getTransferSize();
    /**
     * Unlike the other setters, this one returns a long.
     */
    long setTransferSize(long transferSize);
    long getTime();
    void setTime(long time);
    boolean isBackground();
    JSONObject toJSONObject();
    ErrInfo getErrInfo();
    void setErrInfo(ErrInfo errInfo);
    String getFileId();
    String getKey();
    String getName();
    String getPath();
    String getPkg();
    String getSha1();
    String getThumbnailUrl();
}
