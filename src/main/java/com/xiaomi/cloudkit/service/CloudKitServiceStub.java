/*
 * Carries file-sync service calls between processes over Android Binder. A client gets a
 * FileSyncService from asInterface: it is the service object itself when the binder belongs to
 * this process, and otherwise a CloudKitServiceProxy around the IBinder. Each proxy method writes
 * the interface token and its arguments into a Parcel, sends them under a numbered transaction
 * code and reads the reply. On the service side, onTransact matches that code, reads the arguments
 * in the same order, calls the abstract method a subclass implements and writes the result back.
 * Transaction numbers, argument order and the null and boolean encodings must match on both sides.
 * A process-wide default implementation can serve calls the remote side reports it did not handle.
 */
package com.xiaomi.cloudkit.service;

import android.accounts.Account;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.xiaomi.cloudkit.filesync.protocol.DeleteItemInfo;
import com.xiaomi.cloudkit.filesync.protocol.DownloadUploadListener;
import com.xiaomi.cloudkit.filesync.protocol.FileDownloadInfo;
import com.xiaomi.cloudkit.filesync.protocol.FileUploadInfo;
import com.xiaomi.cloudkit.filesync.protocol.SyncCloudFileInfo;

import java.util.List;

/**
 * Service-side base class: a subclass implements the abstract methods, and Binder hands incoming
 * calls to them through onTransact.
 */
public abstract class CloudKitServiceStub extends Binder implements FileSyncService {
    /**
     * Every proxy call writes this token first, and every onTransact case checks it with
     * enforceInterface. The constructor also registers this object under it for
     * queryLocalInterface, so changing it affects both the check and the in-process lookup.
     */
    private static final String DESCRIPTOR = "com.xiaomi.cloudkit.service.ICloudKitService";
    /**
     * Proxy and stub share these codes, which run from 1 to 23. A proxy call and its onTransact
     * case are paired only by the number, so changing it on one side alone sends the call to the
     * wrong case or to super.onTransact.
     */
    static final int TRANSACTION_addStatusChangeCallback = 9;
    static final int TRANSACTION_cancleDownloadTask = 21;
    static final int TRANSACTION_cancleTask = 20;
    static final int TRANSACTION_cancleUploadTask = 22;
    static final int TRANSACTION_createFolder = 19;
    static final int TRANSACTION_getAccount = 11;
    static final int TRANSACTION_getDownloadList = 18;
    static final int TRANSACTION_getLastSyncTime = 8;
    static final int TRANSACTION_getNetworkSyncStrategy = 3;
    static final int TRANSACTION_getSyncStatus = 7;
    static final int TRANSACTION_getUploadList = 17;
    static final int TRANSACTION_isSyncSwitchOn = 5;
    static final int TRANSACTION_isSyncing = 6;
    static final int TRANSACTION_querySyncStatus = 23;
    static final int TRANSACTION_regiestDownloadUploadListener = 15;
    static final int TRANSACTION_removeStatusChangeCallback = 10;
    static final int TRANSACTION_requestDelete = 12;
    static final int TRANSACTION_requestDownload = 13;
    static final int TRANSACTION_requestSync = 1;
    static final int TRANSACTION_requestUpload = 14;
    static final int TRANSACTION_setNetworkSyncStrategy = 2;
    static final int TRANSACTION_setSyncSwitchState = 4;
    static final int TRANSACTION_unRegiestDownloadUploadListener = 16;

    /**
     * Registering this object under DESCRIPTOR lets queryLocalInterface on this binder return it.
     * That is how asInterface skips the proxy for callers in the same process.
     */
    public CloudKitServiceStub() {
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null. A binder owned by this process that implements FileSyncService
     * gives the object itself. Any other binder gives a new proxy; for example, a binder received
     * from another process returns null from queryLocalInterface and is wrapped in a
     * CloudKitServiceProxy.
     */
    public static FileSyncService asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (iin == null || !(iin instanceof FileSyncService)) {
            return new CloudKitServiceProxy(obj);
        }
        return (FileSyncService) iin;
    }

    /**
     * Client-side FileSyncService that turns each call into a two-way transaction on mRemote.
     * Apart from the binder it keeps no per-call state.
     */
    public static class CloudKitServiceProxy implements FileSyncService {
        /**
         * Process-wide fallback read by every proxy instance. It is set once through
         * setDefaultImpl and consulted only when transact returns false.
         */
        public static FileSyncService sDefaultImpl;
        /**
         * The binder every call of this proxy is sent through; asBinder hands this same object
         * back.
         */
        private IBinder mRemote;

        public CloudKitServiceProxy(IBinder remote) {
            this.mRemote = remote;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this.mRemote;
        }

        /**
         * Returns the same token that each call writes first.
         */
        public String getInterfaceDescriptor() {
            return CloudKitServiceStub.DESCRIPTOR;
        }

        @Override // com.xiaomi.cloudkit.service.FileSyncService
        public void requestSync(String accountName, List<String> includeFolders, List<String> excludeFolders, Bundle option) {
            // Both parcels come from the system pool and go back to it in the finally block
            // whatever the outcome, so neither may be used after the method returns.
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                try {
                    // The token must come first because the receiving onTransact case calls
                    // enforceInterface before it reads any argument.
                    _data.writeInterfaceToken(CloudKitServiceStub.DESCRIPTOR);
                    _data.writeString(accountName);
                    // The two folder lists are read back with createStringArrayList in this same
                    // order, includeFolders first and then excludeFolders.
                    _data.writeStringList(includeFolders);
                    _data.writeStringList(excludeFolders);
                    // A leading int tells the stub whether a Bundle follows. The proxy writes 1
                    // followed by the bundle's contents, or 0 alone for null, which the stub turns
                    // back into a null option.
                    if (option != null) {
                        _data.writeInt(1);
                        option.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 make this a blocking two-way call. A false return means the remote
                    // side did not handle the code. If a default implementation is set it serves
                    // the call instead; if none is set, execution goes on to read the reply.
                    if (!this.mRemote.transact(CloudKitServiceStub.TRANSACTION_requestSync, _data, _reply, 0)) {
                        if (CloudKitServiceStub.getDefaultImpl() != null) {
                            CloudKitServiceStub.getDefaultImpl().requestSync(accountName, includeFolders, excludeFolders, option);
                            return;
                        }
                    }
                    // readException throws on this side any exception the service reported in
                    // place of the no-exception header, so it must be read before any result.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            } catch (Throwable th) {
                throw rethrow(th);
            }
        }

        @Override // com.xiaomi.cloudkit.service.FileSyncService
        public void setNetworkSyncStrategy(String accountName, int strategy) {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                try {
                    _data.writeInterfaceToken(CloudKitServiceStub.DESCRIPTOR);
                    _data.writeString(accountName);
                    // The strategy travels as a raw int, and the stub passes it on unchanged; no
                    // range is checked on either side.
                    _data.writeInt(strategy);
                    if (!this.mRemote.transact(CloudKitServiceStub.TRANSACTION_setNetworkSyncStrategy, _data, _reply, 0)) {
                        if (CloudKitServiceStub.getDefaultImpl() != null) {
                            CloudKitServiceStub.getDefaultImpl().setNetworkSyncStrategy(accountName, strategy);
                            return;
                        }
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            } catch (Throwable th) {
                throw rethrow(th);
            }
        }

        @Override // com.xiaomi.cloudkit.service.FileSyncService
        public int getNetworkSyncStrategy(String accountName) {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                try {
                    _data.writeInterfaceToken(CloudKitServiceStub.DESCRIPTOR);
                    _data.writeString(accountName);
                    if (!this.mRemote.transact(CloudKitServiceStub.TRANSACTION_getNetworkSyncStrategy, _data, _reply, 0)) {
                        if (CloudKitServiceStub.getDefaultImpl() != null) {
                            return CloudKitServiceStub.getDefaultImpl().getNetworkSyncStrategy(accountName);
                        }
                    }
                    _reply.readException();
                    // The result int follows the exception header; reading it before readException
                    // would take the header as the result.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            } catch (Throwable th) {
                throw rethrow(th);
            }
        }

        @Override // com.xiaomi.cloudkit.service.FileSyncService
        public void setSyncSwitchState(String accountName, boolean isEnabled) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken(CloudKitServiceStub.DESCRIPTOR);
                _data.writeString(accountName);
                // Booleans travel as ints, true as 1 and false as 0; the stub treats any nonzero
                // value as true.
                _data.writeInt(isEnabled ? 1 : 0);
                if (!this.mRemote.transact(CloudKitServiceStub.TRANSACTION_setSyncSwitchState, _data, _reply, 0)) {
                    if (CloudKitServiceStub.getDefaultImpl() != null) {
                        CloudKitServiceStub.getDefaultImpl().setSyncSwitchState(accountName, isEnabled);
                        return;
                    }
                }
                _reply.readException();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        }

        @Override // com.xiaomi.cloudkit.service.FileSyncService
        public boolean isSyncSwitchOn(String accountName) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            // Starts false and turns true only for a nonzero reply int, so a reply of 0 returns
            // false.
            boolean _result = false;
            try {
                _data.writeInterfaceToken(CloudKitServiceStub.DESCRIPTOR);
                _data.writeString(accountName);
                if (!this.mRemote.transact(CloudKitServiceStub.TRANSACTION_isSyncSwitchOn, _data, _reply, 0)) {
                    if (CloudKitServiceStub.getDefaultImpl() != null) {
                        return CloudKitServiceStub.getDefaultImpl().isSyncSwitchOn(accountName);
                    }
                }
                _reply.readException();
                if (_reply.readInt() != 0) {
                    _result = true;
                }
                return _result;
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        }

        @Override // com.xiaomi.cloudkit.service.FileSyncService
        public boolean isSyncing(String accountName) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            boolean _result = false;
            try {
                _data.writeInterfaceToken(CloudKitServiceStub.DESCRIPTOR);
                _data.writeString(accountName);
                // Same encoding as isSyncSwitchOn, only under code 6 instead of 5.
                if (!this.mRemote.transact(CloudKitServiceStub.TRANSACTION_isSyncing, _data, _reply, 0)) {
                    if (CloudKitServiceStub.getDefaultImpl() != null) {
                        return CloudKitServiceStub.getDefaultImpl().isSyncing(accountName);
                    }
                }
                _reply.readException();
                if (_reply.readInt() != 0) {
                    _result = true;
                }
                return _result;
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        }

        @Override // com.xiaomi.cloudkit.service.FileSyncService
        public int getSyncStatus(String accountName) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken(CloudKitServiceStub.DESCRIPTOR);
                _data.writeString(accountName);
                if (!this.mRemote.transact(CloudKitServiceStub.TRANSACTION_getSyncStatus, _data, _reply, 0)) {
                    if (CloudKitServiceStub.getDefaultImpl() != null) {
                        return CloudKitServiceStub.getDefaultImpl().getSyncStatus(accountName);
                    }
                }
                _reply.readException();
                // The status int is passed back unchanged; this side does not interpret its
                // values.
                return _reply.readInt();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        }

        @Override // com.xiaomi.cloudkit.service.FileSyncService
        public long getLastSyncTime(String accountName) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken(CloudKitServiceStub.DESCRIPTOR);
                _data.writeString(accountName);
                if (!this.mRemote.transact(CloudKitServiceStub.TRANSACTION_getLastSyncTime, _data, _reply, 0)) {
                    if (CloudKitServiceStub.getDefaultImpl() != null) {
                        return CloudKitServiceStub.getDefaultImpl().getLastSyncTime(accountName);
                    }
                }
                _reply.readException();
                // Read as a long to match the stub's writeLong for this transaction.
                return _reply.readLong();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        }

        @Override // com.xiaomi.cloudkit.service.FileSyncService
        public void addStatusChangeCallback(PkgInfoStatusChangeCallback callback) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken(CloudKitServiceStub.DESCRIPTOR);
                // Only the callback's binder crosses to the service. A null callback is sent as a
                // null binder, and the stub wraps whatever binder arrives with
                // PkgInfoStatusCallbackStub.asInterface.
                _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                if (!this.mRemote.transact(CloudKitServiceStub.TRANSACTION_addStatusChangeCallback, _data, _reply, 0)) {
                    if (CloudKitServiceStub.getDefaultImpl() != null) {
                        CloudKitServiceStub.getDefaultImpl().addStatusChangeCallback(callback);
                        return;
                    }
                }
                _reply.readException();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        }

        @Override // com.xiaomi.cloudkit.service.FileSyncService
        public void removeStatusChangeCallback(PkgInfoStatusChangeCallback callback) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken(CloudKitServiceStub.DESCRIPTOR);
                // Encodes the callback exactly as addStatusChangeCallback does, so the service
                // receives the binder returned by the same asBinder call.
                _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                if (!this.mRemote.transact(CloudKitServiceStub.TRANSACTION_removeStatusChangeCallback, _data, _reply, 0)) {
                    if (CloudKitServiceStub.getDefaultImpl() != null) {
                        CloudKitServiceStub.getDefaultImpl().removeStatusChangeCallback(callback);
                        return;
                    }
                }
                _reply.readException();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        }

        @Override // com.xiaomi.cloudkit.service.FileSyncService
        public Account getAccount() throws RemoteException {
            Account _result;
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                // Only the token is sent. The reply holds a presence int and, when that int is
                // nonzero, an Account parcel.
                _data.writeInterfaceToken(CloudKitServiceStub.DESCRIPTOR);
                if (!this.mRemote.transact(CloudKitServiceStub.TRANSACTION_getAccount, _data, _reply, 0)) {
                    if (CloudKitServiceStub.getDefaultImpl() != null) {
                        return CloudKitServiceStub.getDefaultImpl().getAccount();
                    }
                }
                _reply.readException();
                // A 0 marker means the service returned null, so the caller gets null rather than
                // an empty Account.
                if (_reply.readInt() != 0) {
                    _result = Account.CREATOR.createFromParcel(_reply);
                } else {
                    _result = null;
                }
                return _result;
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        }

        @Override // com.xiaomi.cloudkit.service.FileSyncService
        public boolean requestDelete(List<DeleteItemInfo> itemList) {
            boolean _result;
            try {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(CloudKitServiceStub.DESCRIPTOR);
                    // writeTypedList writes the count and then each item through its own
                    // writeToParcel; a null list is written as a count of -1 and becomes null
                    // again on the service side.
                    _data.writeTypedList(itemList);
                    // Only a nonzero reply int turns the result true.
                    _result = false;
                    if (!this.mRemote.transact(CloudKitServiceStub.TRANSACTION_requestDelete, _data, _reply, 0)) {
                        if (CloudKitServiceStub.getDefaultImpl() != null) {
                            return CloudKitServiceStub.getDefaultImpl().requestDelete(itemList);
                        }
                    }
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            } catch (Throwable th) {
                throw rethrow(th);
            }
        }

        @Override // com.xiaomi.cloudkit.service.FileSyncService
        public String requestDownload(List<FileDownloadInfo> itemList) {
            String _result;
            try {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(CloudKitServiceStub.DESCRIPTOR);
                    _data.writeTypedList(itemList);
                    if (!this.mRemote.transact(CloudKitServiceStub.TRANSACTION_requestDownload, _data, _reply, 0)) {
                        if (CloudKitServiceStub.getDefaultImpl() != null) {
                            return CloudKitServiceStub.getDefaultImpl().requestDownload(itemList);
                        }
                    }
                    _reply.readException();
                    // readString returns null when the service wrote a null string, so callers may
                    // receive null here.
                    _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            } catch (Throwable th) {
                throw rethrow(th);
            }
        }

        @Override // com.xiaomi.cloudkit.service.FileSyncService
        public void requestUpload(List<FileUploadInfo> itemList) {
            try {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(CloudKitServiceStub.DESCRIPTOR);
                    // Items go over by value; the service works on its own copies, and the reply
                    // carries only the exception header.
                    _data.writeTypedList(itemList);
                    if (!this.mRemote.transact(CloudKitServiceStub.TRANSACTION_requestUpload, _data, _reply, 0)) {
                        if (CloudKitServiceStub.getDefaultImpl() != null) {
                            CloudKitServiceStub.getDefaultImpl().requestUpload(itemList);
                            return;
                        }
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            } catch (Throwable th) {
                throw rethrow(th);
            }
        }

        @Override // com.xiaomi.cloudkit.service.FileSyncService
        public void regiestDownloadUploadListener(String accountName, String taskId, DownloadUploadListener listener) {
            try {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(CloudKitServiceStub.DESCRIPTOR);
                    // Order matters: accountName, then taskId, then the listener binder, which the
                    // stub reads in that same sequence.
                    _data.writeString(accountName);
                    _data.writeString(taskId);
                    // The listener is sent as its binder; the service wraps it again with
                    // DownloadUploadListener.Stub.asInterface.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!this.mRemote.transact(CloudKitServiceStub.TRANSACTION_regiestDownloadUploadListener, _data, _reply, 0)) {
                        if (CloudKitServiceStub.getDefaultImpl() != null) {
                            CloudKitServiceStub.getDefaultImpl().regiestDownloadUploadListener(accountName, taskId, listener);
                            return;
                        }
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            } catch (Throwable th) {
                throw rethrow(th);
            }
        }

        @Override // com.xiaomi.cloudkit.service.FileSyncService
        public void unRegiestDownloadUploadListener(String accountName, String taskId) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken(CloudKitServiceStub.DESCRIPTOR);
                // Only the two strings are sent, with no listener binder; the service gets nothing
                // else to identify the registration.
                _data.writeString(accountName);
                _data.writeString(taskId);
                if (!this.mRemote.transact(CloudKitServiceStub.TRANSACTION_unRegiestDownloadUploadListener, _data, _reply, 0)) {
                    if (CloudKitServiceStub.getDefaultImpl() != null) {
                        CloudKitServiceStub.getDefaultImpl().unRegiestDownloadUploadListener(accountName, taskId);
                        return;
                    }
                }
                _reply.readException();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        }

        @Override // com.xiaomi.cloudkit.service.FileSyncService
        public List<FileUploadInfo> getUploadList() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken(CloudKitServiceStub.DESCRIPTOR);
                if (!this.mRemote.transact(CloudKitServiceStub.TRANSACTION_getUploadList, _data, _reply, 0)) {
                    if (CloudKitServiceStub.getDefaultImpl() != null) {
                        return CloudKitServiceStub.getDefaultImpl().getUploadList();
                    }
                }
                _reply.readException();
                // Builds a new ArrayList from the reply with FileUploadInfo.CREATOR; a count of -1
                // written for a null list gives null here.
                return _reply.createTypedArrayList(FileUploadInfo.CREATOR);
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        }

        @Override // com.xiaomi.cloudkit.service.FileSyncService
        public List<FileDownloadInfo> getDownloadList() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken(CloudKitServiceStub.DESCRIPTOR);
                if (!this.mRemote.transact(CloudKitServiceStub.TRANSACTION_getDownloadList, _data, _reply, 0)) {
                    if (CloudKitServiceStub.getDefaultImpl() != null) {
                        return CloudKitServiceStub.getDefaultImpl().getDownloadList();
                    }
                }
                _reply.readException();
                // Same decoding as getUploadList, but the items are built with
                // FileDownloadInfo.CREATOR.
                return _reply.createTypedArrayList(FileDownloadInfo.CREATOR);
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        }

        @Override // com.xiaomi.cloudkit.service.FileSyncService
        public SyncCloudFileInfo createFolder(String subFolderName, String parentPath) {
            SyncCloudFileInfo _result;
            try {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(CloudKitServiceStub.DESCRIPTOR);
                    // subFolderName goes first and parentPath second; swapping them here or in the
                    // stub would swap their meanings without any error.
                    _data.writeString(subFolderName);
                    _data.writeString(parentPath);
                    if (!this.mRemote.transact(CloudKitServiceStub.TRANSACTION_createFolder, _data, _reply, 0)) {
                        if (CloudKitServiceStub.getDefaultImpl() != null) {
                            return CloudKitServiceStub.getDefaultImpl().createFolder(subFolderName, parentPath);
                        }
                    }
                    _reply.readException();
                    // A 0 marker means the service returned no folder info, and the caller
                    // receives null.
                    if (_reply.readInt() != 0) {
                        _result = SyncCloudFileInfo.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            } catch (Throwable th) {
                throw rethrow(th);
            }
        }

        @Override // com.xiaomi.cloudkit.service.FileSyncService
        public void cancleTask(String taskId) {
            try {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(CloudKitServiceStub.DESCRIPTOR);
                    // The task id is the only argument; the three cancel methods differ only in
                    // their codes 20, 21 and 22.
                    _data.writeString(taskId);
                    if (!this.mRemote.transact(CloudKitServiceStub.TRANSACTION_cancleTask, _data, _reply, 0)) {
                        if (CloudKitServiceStub.getDefaultImpl() != null) {
                            CloudKitServiceStub.getDefaultImpl().cancleTask(taskId);
                            return;
                        }
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            } catch (Throwable th) {
                throw rethrow(th);
            }
        }

        @Override // com.xiaomi.cloudkit.service.FileSyncService
        public void cancleDownloadTask(String taskId) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken(CloudKitServiceStub.DESCRIPTOR);
                _data.writeString(taskId);
                if (!this.mRemote.transact(CloudKitServiceStub.TRANSACTION_cancleDownloadTask, _data, _reply, 0)) {
                    if (CloudKitServiceStub.getDefaultImpl() != null) {
                        CloudKitServiceStub.getDefaultImpl().cancleDownloadTask(taskId);
                        return;
                    }
                }
                _reply.readException();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        }

        @Override // com.xiaomi.cloudkit.service.FileSyncService
        public void cancleUploadTask(String taskId) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken(CloudKitServiceStub.DESCRIPTOR);
                _data.writeString(taskId);
                if (!this.mRemote.transact(CloudKitServiceStub.TRANSACTION_cancleUploadTask, _data, _reply, 0)) {
                    if (CloudKitServiceStub.getDefaultImpl() != null) {
                        CloudKitServiceStub.getDefaultImpl().cancleUploadTask(taskId);
                        return;
                    }
                }
                _reply.readException();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        }

        @Override // com.xiaomi.cloudkit.service.FileSyncService
        public void querySyncStatus(List<String> accounts, SyncStatusCallback callback) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken(CloudKitServiceStub.DESCRIPTOR);
                // The account list is written before the callback binder, and the stub reads them
                // in that order.
                _data.writeStringList(accounts);
                _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                if (!this.mRemote.transact(CloudKitServiceStub.TRANSACTION_querySyncStatus, _data, _reply, 0)) {
                    if (CloudKitServiceStub.getDefaultImpl() != null) {
                        CloudKitServiceStub.getDefaultImpl().querySyncStatus(accounts, callback);
                        return;
                    }
                }
                // The method returns nothing; the reply holds only the exception header.
                _reply.readException();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        }

        // Rethrows any throwable unchecked from methods that do not declare it.
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            // The unchecked cast lets the compiler accept throwing any Throwable without a throws
            // clause. The declared RuntimeException return type only lets callers write throw
            // rethrow(th).
            throw (T) thrown;
        }
    }

    /**
     * Returns the shared fallback, or null while none has been set.
     */
    public static FileSyncService getDefaultImpl() {
        return CloudKitServiceProxy.sDefaultImpl;
    }

    /**
     * Only one non-null implementation is accepted per process. Any call after a successful one
     * throws IllegalStateException, even with null. A null argument while the slot is empty
     * returns false and leaves it empty, so a later call can still succeed.
     */
    public static boolean setDefaultImpl(FileSyncService impl) {
        if (CloudKitServiceProxy.sDefaultImpl != null) {
            throw new IllegalStateException("setDefaultImpl() called twice");
        }
        if (impl != null) {
            CloudKitServiceProxy.sDefaultImpl = impl;
            return true;
        }
        return false;
    }

    /**
     * The stub is its own binder, which is what asInterface hands back to callers in the same
     * process.
     */
    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this;
    }

    /**
     * Each case checks the token, reads the arguments in the order the matching proxy wrote them,
     * calls the subclass method, then writes the no-exception header followed by any result.
     * Returning true tells Binder the code was handled. Unknown codes go to super.onTransact, and
     * its answer decides whether the proxy falls back to the default implementation.
     */
    @Override // android.os.Binder
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        Bundle _arg3;
        boolean _arg1;
        // 1598968902 is the interface descriptor query transaction
        if (code != 1598968902) {
            switch (code) {
                case TRANSACTION_requestSync:
                    data.enforceInterface(DESCRIPTOR);
                    String _arg02 = data.readString();
                    List<String> _arg12 = data.createStringArrayList();
                    List<String> _arg2 = data.createStringArrayList();
                    // A nonzero marker means a Bundle follows, matching the 1 or 0 the proxy
                    // writes ahead of it.
                    if (data.readInt() != 0) {
                        _arg3 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg3 = null;
                    }
                    requestSync(_arg02, _arg12, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setNetworkSyncStrategy:
                    data.enforceInterface(DESCRIPTOR);
                    String _arg03 = data.readString();
                    int _arg13 = data.readInt();
                    setNetworkSyncStrategy(_arg03, _arg13);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getNetworkSyncStrategy:
                    data.enforceInterface(DESCRIPTOR);
                    int _result2 = getNetworkSyncStrategy(data.readString());
                    // The header goes before the result because the proxy reads the exception
                    // header first and only then the value.
                    reply.writeNoException();
                    reply.writeInt(_result2);
                    return true;
                case TRANSACTION_setSyncSwitchState:
                    data.enforceInterface(DESCRIPTOR);
                    String _arg04 = data.readString();
                    // Any nonzero int becomes true; for example a caller sending 1 reaches
                    // setSyncSwitchState with isEnabled true.
                    if (data.readInt() != 0) {
                        _arg1 = true;
                    } else {
                        _arg1 = false;
                    }
                    setSyncSwitchState(_arg04, _arg1);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isSyncSwitchOn:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result3 = isSyncSwitchOn(data.readString());
                    reply.writeNoException();
                    // true is written as 1 and false as 0, and the proxy turns these back with a
                    // nonzero test.
                    reply.writeInt(_result3 ? 1 : 0);
                    return true;
                case TRANSACTION_isSyncing:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result4 = isSyncing(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result4 ? 1 : 0);
                    return true;
                case TRANSACTION_getSyncStatus:
                    data.enforceInterface(DESCRIPTOR);
                    int _result5 = getSyncStatus(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result5);
                    return true;
                case TRANSACTION_getLastSyncTime:
                    data.enforceInterface(DESCRIPTOR);
                    long _result6 = getLastSyncTime(data.readString());
                    reply.writeNoException();
                    // Written as a long because the proxy reads this reply with readLong.
                    reply.writeLong(_result6);
                    return true;
                case TRANSACTION_addStatusChangeCallback:
                    data.enforceInterface(DESCRIPTOR);
                    // The callback arrives as a raw binder and is wrapped before the
                    // implementation sees it.
                    addStatusChangeCallback(PkgInfoStatusCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_removeStatusChangeCallback:
                    data.enforceInterface(DESCRIPTOR);
                    removeStatusChangeCallback(PkgInfoStatusCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getAccount:
                    data.enforceInterface(DESCRIPTOR);
                    Account _result7 = getAccount();
                    reply.writeNoException();
                    // A presence int comes first and then the Account; flag 1 in writeToParcel
                    // marks the object as a return value.
                    if (_result7 != null) {
                        reply.writeInt(1);
                        _result7.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_requestDelete:
                    data.enforceInterface(DESCRIPTOR);
                    // Each DeleteItemInfo is rebuilt with its CREATOR into a new list, which the
                    // proxy never reads back, so changes the implementation makes to it do not
                    // reach the caller.
                    List<DeleteItemInfo> _arg05 = data.createTypedArrayList(DeleteItemInfo.CREATOR);
                    boolean _result8 = requestDelete(_arg05);
                    reply.writeNoException();
                    reply.writeInt(_result8 ? 1 : 0);
                    return true;
                case TRANSACTION_requestDownload:
                    data.enforceInterface(DESCRIPTOR);
                    List<FileDownloadInfo> _arg06 = data.createTypedArrayList(FileDownloadInfo.CREATOR);
                    String _result9 = requestDownload(_arg06);
                    reply.writeNoException();
                    // writeString accepts null, so a null result from requestDownload reaches the
                    // caller as null.
                    reply.writeString(_result9);
                    return true;
                case TRANSACTION_requestUpload:
                    data.enforceInterface(DESCRIPTOR);
                    List<FileUploadInfo> _arg07 = data.createTypedArrayList(FileUploadInfo.CREATOR);
                    requestUpload(_arg07);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_regiestDownloadUploadListener:
                    data.enforceInterface(DESCRIPTOR);
                    String _arg08 = data.readString();
                    String _arg14 = data.readString();
                    // The listener's binder is wrapped with
                    // DownloadUploadListener.Stub.asInterface before regiestDownloadUploadListener
                    // is called.
                    DownloadUploadListener _arg22 = DownloadUploadListener.Stub.asInterface(data.readStrongBinder());
                    regiestDownloadUploadListener(_arg08, _arg14, _arg22);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unRegiestDownloadUploadListener:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the first readString is
                    // accountName and the second is taskId, matching the proxy's write order.
                    unRegiestDownloadUploadListener(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getUploadList:
                    data.enforceInterface(DESCRIPTOR);
                    List<FileUploadInfo> _result10 = getUploadList();
                    reply.writeNoException();
                    // A null list is written as a count of -1 and reaches the proxy as null.
                    reply.writeTypedList(_result10);
                    return true;
                case TRANSACTION_getDownloadList:
                    data.enforceInterface(DESCRIPTOR);
                    List<FileDownloadInfo> _result11 = getDownloadList();
                    reply.writeNoException();
                    reply.writeTypedList(_result11);
                    return true;
                case TRANSACTION_createFolder:
                    data.enforceInterface(DESCRIPTOR);
                    String _arg09 = data.readString();
                    String _arg15 = data.readString();
                    SyncCloudFileInfo _result12 = createFolder(_arg09, _arg15);
                    reply.writeNoException();
                    // A presence int comes first, as for getAccount; null from createFolder
                    // becomes a single 0 in the reply.
                    if (_result12 != null) {
                        reply.writeInt(1);
                        _result12.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                // Each of the three cancel cases reads one task id string and differs only in
                // which abstract method it reaches.
                case TRANSACTION_cancleTask:
                    data.enforceInterface(DESCRIPTOR);
                    String _arg010 = data.readString();
                    cancleTask(_arg010);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_cancleDownloadTask:
                    data.enforceInterface(DESCRIPTOR);
                    String _arg011 = data.readString();
                    cancleDownloadTask(_arg011);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_cancleUploadTask:
                    data.enforceInterface(DESCRIPTOR);
                    String _arg012 = data.readString();
                    cancleUploadTask(_arg012);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_querySyncStatus:
                    data.enforceInterface(DESCRIPTOR);
                    // The account list is read before the callback binder, in the order the proxy
                    // wrote them.
                    List<String> _arg013 = data.createStringArrayList();
                    querySyncStatus(_arg013, SyncStatusCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                default:
                    // Codes outside 1 to 23 are handled by Binder's own onTransact.
                    return super.onTransact(code, data, reply, flags);
            }
        } else {
            // Answers the descriptor query with the token string, so a caller can learn which
            // interface this binder implements.
            reply.writeString(DESCRIPTOR);
            return true;
        }
    }

    /**
     * Receives a callback that onTransact has already wrapped from the caller's binder; a call
     * from another process runs on a Binder thread.
     */
    @Override
    public abstract void addStatusChangeCallback(PkgInfoStatusChangeCallback callback);

    /**
     * Reached only through code 21; the task id comes exactly as the caller sent it, null
     * included.
     */
    @Override
    public abstract void cancleDownloadTask(String taskId);

    @Override
    public abstract void cancleTask(String taskId);

    @Override
    public abstract void cancleUploadTask(String taskId);

    /**
     * May return null; onTransact then sends a 0 marker and the caller gets null.
     */
    @Override
    public abstract SyncCloudFileInfo createFolder(String subFolderName, String parentPath);

    /**
     * May return null; the caller receives null through the presence int.
     */
    @Override
    public abstract Account getAccount();

    /**
     * The result is written item by item with writeTypedList; a null list reaches the caller as
     * null.
     */
    @Override
    public abstract List<FileDownloadInfo> getDownloadList();

    /**
     * The result is sent with writeLong, so the full long range reaches the caller.
     */
    @Override
    public abstract long getLastSyncTime(String accountName);

    @Override
    public abstract int getNetworkSyncStrategy(String accountName);

    /**
     * The returned int reaches the caller unchanged.
     */
    @Override
    public abstract int getSyncStatus(String accountName);

    @Override
    public abstract List<FileUploadInfo> getUploadList();

    /**
     * The result is sent as 1 or 0.
     */
    @Override
    public abstract boolean isSyncSwitchOn(String accountName);

    @Override
    public abstract boolean isSyncing(String accountName);

    /**
     * accounts is a new list built from the request, and callback is wrapped from the received
     * binder with SyncStatusCallbackStub.asInterface.
     */
    @Override
    public abstract void querySyncStatus(List<String> accounts, SyncStatusCallback callback);

    /**
     * listener is wrapped from the received binder with DownloadUploadListener.Stub.asInterface;
     * accountName and taskId arrive in that order.
     */
    @Override
    public abstract void regiestDownloadUploadListener(String accountName, String taskId, DownloadUploadListener listener);

    @Override
    public abstract void removeStatusChangeCallback(PkgInfoStatusChangeCallback callback);

    /**
     * The boolean result goes back as 1 or 0.
     */
    @Override
    public abstract boolean requestDelete(List<DeleteItemInfo> itemList);

    /**
     * The returned string, null included, goes back to the caller with writeString.
     */
    @Override
    public abstract String requestDownload(List<FileDownloadInfo> itemList);

    /**
     * option is null only when the caller's 0 marker said no Bundle follows.
     */
    @Override
    public abstract void requestSync(String accountName, List<String> includeFolders, List<String> excludeFolders, Bundle option);

    @Override
    public abstract void requestUpload(List<FileUploadInfo> itemList);

    /**
     * strategy is the caller's raw int; nothing in the transport limits its range.
     */
    @Override
    public abstract void setNetworkSyncStrategy(String accountName, int strategy);

    /**
     * isEnabled is true for any nonzero int the caller sent.
     */
    @Override
    public abstract void setSyncSwitchState(String accountName, boolean isEnabled);

    /**
     * accountName and taskId arrive in that order; no listener object comes with them.
     */
    @Override
    public abstract void unRegiestDownloadUploadListener(String accountName, String taskId);
}
