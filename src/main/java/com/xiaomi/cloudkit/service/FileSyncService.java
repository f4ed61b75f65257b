/*
 * A binder-facing contract for a remote sync service: per-account sync control and status, file
 * transfers (delete, download, upload, folder creation and cancelling), and listener registration
 * for transfer progress. Every method throws RemoteException, so each caller has to handle a
 * service process that has died or failed.
 */
package com.xiaomi.cloudkit.service;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.xiaomi.cloudkit.filesync.protocol.DeleteItemInfo;
import com.xiaomi.cloudkit.filesync.protocol.DownloadUploadListener;
import com.xiaomi.cloudkit.filesync.protocol.FileDownloadInfo;
import com.xiaomi.cloudkit.filesync.protocol.FileUploadInfo;
import com.xiaomi.cloudkit.filesync.protocol.SyncCloudFileInfo;

import java.util.List;

/** ICloudKitService, the binder interface of the MIUI cloud service; CloudKitServiceStub speaks it. */
public interface FileSyncService extends IInterface {
    void requestSync(String accountName, List<String> includeFolders, List<String> excludeFolders, Bundle option) throws RemoteException;
    void setNetworkSyncStrategy(String accountName, int strategy) throws RemoteException;
    int getNetworkSyncStrategy(String accountName) throws RemoteException;
    void setSyncSwitchState(String accountName, boolean isEnabled) throws RemoteException;
    boolean isSyncSwitchOn(String accountName) throws RemoteException;
    boolean isSyncing(String accountName) throws RemoteException;
    int getSyncStatus(String accountName) throws RemoteException;
    long getLastSyncTime(String accountName) throws RemoteException;
    /**
     * Add and remove take the same callback object, so the caller must keep its reference in order
     * to remove it.
     */
    void addStatusChangeCallback(PkgInfoStatusChangeCallback callback) throws RemoteException;
    void removeStatusChangeCallback(PkgInfoStatusChangeCallback callback) throws RemoteException;
    Account getAccount() throws RemoteException;
    boolean requestDelete(List<DeleteItemInfo> itemList) throws RemoteException;
    String requestDownload(List<FileDownloadInfo> itemList) throws RemoteException;
    void requestUpload(List<FileUploadInfo> itemList) throws RemoteException;
    /**
     * Registration is keyed by account name and task id, and the removal call takes the same pair,
     * so a listener must be removed with the ids it was added with.
     */
    void regiestDownloadUploadListener(String accountName, String taskId, DownloadUploadListener listener) throws RemoteException;
    void unRegiestDownloadUploadListener(String accountName, String taskId) throws RemoteException;
    List<FileUploadInfo> getUploadList() throws RemoteException;
    List<FileDownloadInfo> getDownloadList() throws RemoteException;
    /**
     * The parent is given as a path here, and the created folder comes back as a cloud file
     * record.
     */
    SyncCloudFileInfo createFolder(String subFolderName, String parentPath) throws RemoteException;
    /**
     * There are three cancel calls, a general one and one per transfer direction, and each takes a
     * task id.
     */
    void cancleTask(String taskId) throws RemoteException;
    void cancleDownloadTask(String taskId) throws RemoteException;
    void cancleUploadTask(String taskId) throws RemoteException;
    /**
     * The status comes back through the callback rather than as a return value, for the whole list
     * of accounts in one call.
     */
    void querySyncStatus(List<String> accounts, SyncStatusCallback callback) throws RemoteException;
}
