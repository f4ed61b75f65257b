/*
 * Stand-in for the MIUI cloud service (com.miui.cloudservice/com.xiaomi.cloudkit.service.
 * CloudKitService), the host CKManager binds. It answers the ICloudKitService binder interface the
 * tree speaks (CloudKitServiceStub) and stores, per call, what it is sent: sync requests, network
 * strategies, uploads, downloads, deletes, listeners and cancelled tasks. Its account is the one
 * the Xiaomi account stand-in reports (the "no_account" name when there is none). Nothing leaves
 * the process. Bind it under Robolectric with
 *   shadowOf(application).setComponentNameAndServiceForBindService(CloudKitServiceStandIn.COMPONENT, standIn)
 */
package stub.cloudkit

import android.accounts.Account
import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import com.xiaomi.cloudkit.filesync.protocol.DeleteItemInfo
import com.xiaomi.cloudkit.filesync.protocol.DownloadUploadListener
import com.xiaomi.cloudkit.filesync.protocol.FileDownloadInfo
import com.xiaomi.cloudkit.filesync.protocol.FileUploadInfo
import com.xiaomi.cloudkit.filesync.protocol.SyncCloudFileInfo
import com.xiaomi.cloudkit.service.CloudKitServiceStub
import com.xiaomi.cloudkit.service.PkgInfoStatusChangeCallback
import com.xiaomi.cloudkit.service.SyncStatusCallback
import com.xiaomi.passport.accountmanager.XiaomiAccountManager
import java.util.concurrent.CopyOnWriteArrayList

class CloudKitServiceStandIn(private val contextOf: () -> Context) : CloudKitServiceStub() {
    /** One sync request as the service received it. */
    data class SyncRequest(val pkg: String, val dbZones: List<String>, val fileZones: List<String>, val options: Bundle?)

    val syncRequests = CopyOnWriteArrayList<SyncRequest>()
    val networkStrategies = mutableMapOf<String, Int>()
    val syncSwitches = mutableMapOf<String, Boolean>()
    val uploads = CopyOnWriteArrayList<FileUploadInfo>()
    val downloads = CopyOnWriteArrayList<FileDownloadInfo>()
    val deletes = CopyOnWriteArrayList<DeleteItemInfo>()
    val cancelledTasks = CopyOnWriteArrayList<String>()
    val listeners = mutableMapOf<String, DownloadUploadListener?>()
    val statusCallbacks = CopyOnWriteArrayList<PkgInfoStatusChangeCallback>()
    val folders = CopyOnWriteArrayList<Pair<String, String>>()

    override fun requestSync(accountName: String, includeFolders: List<String>, excludeFolders: List<String>, option: Bundle?) {
        syncRequests += SyncRequest(accountName, includeFolders.toList(), excludeFolders.toList(), option?.let(::Bundle))
    }

    override fun setNetworkSyncStrategy(accountName: String, strategy: Int) {
        networkStrategies[accountName] = strategy
    }

    override fun getNetworkSyncStrategy(accountName: String): Int = networkStrategies[accountName] ?: 0

    override fun setSyncSwitchState(accountName: String, isEnabled: Boolean) {
        syncSwitches[accountName] = isEnabled
    }

    override fun isSyncSwitchOn(accountName: String): Boolean = syncSwitches[accountName] ?: true
    override fun isSyncing(accountName: String): Boolean = false
    override fun getSyncStatus(accountName: String): Int = 0
    override fun getLastSyncTime(accountName: String): Long = 0L

    override fun addStatusChangeCallback(callback: PkgInfoStatusChangeCallback) {
        statusCallbacks += callback
    }

    override fun removeStatusChangeCallback(callback: PkgInfoStatusChangeCallback) {
        statusCallbacks -= callback
    }

    override fun getAccount(): Account =
        XiaomiAccountManager.get(contextOf()).getXiaomiAccount() ?: Account("no_account", XiaomiAccountManager.ACCOUNT_TYPE)

    override fun requestDelete(itemList: List<DeleteItemInfo>): Boolean = deletes.addAll(itemList)

    override fun requestDownload(itemList: List<FileDownloadInfo>): String {
        downloads += itemList
        return itemList.joinToString(",") { it.key }
    }

    override fun requestUpload(itemList: List<FileUploadInfo>) {
        uploads += itemList
    }

    override fun regiestDownloadUploadListener(accountName: String, taskId: String, listener: DownloadUploadListener?) {
        listeners["$accountName/$taskId"] = listener
    }

    override fun unRegiestDownloadUploadListener(accountName: String, taskId: String) {
        listeners.remove("$accountName/$taskId")
    }

    override fun getUploadList(): List<FileUploadInfo> = uploads.toList()
    override fun getDownloadList(): List<FileDownloadInfo> = downloads.toList()

    /** Records the folder; the service has no cloud to create it in, so it returns none. */
    override fun createFolder(subFolderName: String, parentPath: String): SyncCloudFileInfo? {
        folders += subFolderName to parentPath
        return null
    }

    override fun cancleTask(taskId: String) {
        cancelledTasks += taskId
    }

    override fun cancleDownloadTask(taskId: String) {
        cancelledTasks += taskId
    }

    override fun cancleUploadTask(taskId: String) {
        cancelledTasks += taskId
    }

    override fun querySyncStatus(accounts: List<String>, callback: SyncStatusCallback?) {}

    companion object {
        val COMPONENT = ComponentName("com.miui.cloudservice", "com.xiaomi.cloudkit.service.CloudKitService")
    }
}
