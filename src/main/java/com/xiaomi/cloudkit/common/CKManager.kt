/*
 * Singleton that binds to an external cloud sync service, starts the database and file sync
 * managers once bound, and forwards sync, network-strategy and file-transfer requests to it. init
 * resolves the ckconfig XML resource, loads the native SQLite library and issues a first sync
 * request, which is queued because nothing is bound yet and so triggers the bind. On connection,
 * onServiceConnectedInit runs on an IO coroutine: it reconciles the account and config with the
 * saved ones, deleting local synced data that no longer applies, starts the managers, reports
 * success and drains the queue. A disconnect or binder death clears queued requests.
 */
package com.xiaomi.cloudkit.common

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import android.util.Log

import com.xiaomi.cloudkit.common.utils.CKLogger
import com.xiaomi.cloudkit.common.utils.CKManagerConfig
import com.xiaomi.cloudkit.common.utils.ConfigUtil
import com.xiaomi.cloudkit.common.utils.NetworkStrategy
import com.xiaomi.cloudkit.common.utils.errors.CKInitException
import com.xiaomi.cloudkit.common.utils.errors.ErrorCodes
import com.xiaomi.cloudkit.common.utils.protocol.ContainerExport
import com.xiaomi.cloudkit.common.utils.protocol.SchemaExportResponse
import com.xiaomi.cloudkit.dbsync.DbSyncManager
import com.xiaomi.cloudkit.dbsync.helper.AccountHelper
import com.xiaomi.cloudkit.dbsync.helper.CloudDataHelper
import com.xiaomi.cloudkit.dbsync.helper.SyncTokenHelper
import com.xiaomi.cloudkit.dbsync.kv.KVDBHelper
import com.xiaomi.cloudkit.dbsync.kv.KVRepository
import com.xiaomi.cloudkit.dbsync.protocol.DatabaseDataChangeEvent
import com.xiaomi.cloudkit.filesync.FileSyncManager
import com.xiaomi.cloudkit.filesync.protocol.DownloadUploadListener
import com.xiaomi.cloudkit.filesync.protocol.FileDataChangeEvent
import com.xiaomi.cloudkit.filesync.protocol.FileOpType
import com.xiaomi.cloudkit.filesync.sync.SyncManager
import com.xiaomi.cloudkit.filesync.util.FileSyncOperationManager
import com.xiaomi.cloudkit.filesync.util.SyncFileUtils
import com.xiaomi.cloudkit.service.CloudKitServiceStub
import com.xiaomi.cloudkit.service.FileSyncService

import java.io.File
import java.util.concurrent.ConcurrentLinkedQueue

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.sqlite.database.sqlite.SQLiteDatabase
import org.sqlite.database.sqlite.SQLiteOpenHelper

object CKManager {
    private const val TAG = "CKManager"
    /**
     * Becomes true only at the end of onServiceConnectedInit, not in init, so init success is
     * reported asynchronously; volatile because it is written on an IO coroutine and read from
     * caller threads.
     */
    @Volatile
    private var isInit = false
    /**
     * Set only in onServiceConnected and cleared in cleanupService, so it stays false between the
     * bindService call and the connection callback; requests made in that window are queued and
     * call this bind method again.
     */
    @Volatile
    private var bound = false
    /**
     * Synchronized so concurrent callers and the death recipient do not interleave the check of
     * bound with the bind; returns false when the target service is missing, refuses the bind, or
     * throws SecurityException.
     */
    @Synchronized
    private fun bindServiceIfNeeded():Boolean {
        if (bound) {
            CKLogger.d(TAG, "Service is already bound")
            return true
        }
        CKLogger.d(TAG, "bindServiceIfNeeded")
        // Targets an explicit component in another package, so binding works only when that
        // package is installed and exports the service to this app.
        val intent = Intent().apply {
            setPackage("com.miui.cloudservice")
            setClassName(
                "com.miui.cloudservice",
                "com.xiaomi.cloudkit.service.CloudKitService"
            )
        }

        return try {
            // BIND_AUTO_CREATE starts the remote service if it is not running; the result only
            // says the bind was accepted, and the binder itself arrives later in commonConnection.
            val success = applicationContext.bindService(intent, commonConnection, Context.BIND_AUTO_CREATE)
            if (!success) {
                Log.e(TAG, "Service does not exist or cannot be bound!")
            }
            success
        } catch (se: SecurityException) {
            Log.e(TAG, "SecurityException: ${se.message}")
            false
        }
    }

    /**
     * Resolved from the ckconfig XML resource in init and read later by onServiceConnectedInit to
     * parse the configuration.
     */
    private var xmlResourceId = 0
    private var service: FileSyncService? = null
    private lateinit var applicationContext: Context
    private lateinit var initializationListener: InitializationListener
    private var mLibIsLoaded = false
    private lateinit var eventListener: EventListener
    private lateinit var ckManagerConfig: CKManagerConfig
    /**
     * Guarded by synchronizing on the list itself in every add, remove and notify path.
     */
    private val cloudDataChangeListeners = ArrayList<CloudDataChangeListener>()
    /**
     * Guarded like the list above; handleContainerZoneSwitch copies it under the lock and calls
     * the listeners outside it.
     */
    internal val xmAccountChangeListeners: MutableList<XMAccountChangeListener> = ArrayList()
    lateinit var kvRepository: KVRepository
        private set
    /**
     * Concurrent queue because callers add from any thread while onServiceConnectedInit drains it
     * on an IO thread.
     */
    private val pendingRequests = ConcurrentLinkedQueue<SyncItemStateModel>()

    /**
     * On binder death the stale proxy is dropped and pending requests are discarded before a
     * rebind is attempted; a failed rebind is reported as SERVICE_BIND_FAIL, and a successful one
     * reruns onServiceConnectedInit when the connection arrives.
     */
    private val deathRecipient = IBinder.DeathRecipient {
        CKLogger.d(TAG, "Binder has died")
        cleanupService()
        // attempt to reconnect if needed
        val rebound = bindServiceIfNeeded()
        if (!rebound) {
            eventListener.onEvent(
                Event.ErrorEvent(
                    ErrorCodes.SERVICE_BIND_FAIL.code,
                    "cloudkit service bind fail"
                )
            )
        }
    }
    private val commonConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            CKLogger.i(TAG, "Service connected")
            // The proxy is stored before linkToDeath so cleanupService can unlink it if linking
            // fails.
            service = CloudKitServiceStub.asInterface(binder)
            try{
                binder.linkToDeath(deathRecipient, 0)
                bound = true

                // Initialization does disk and IPC work, so it is moved off the main thread on
                // which connection callbacks are delivered.
                GlobalScope.launch(Dispatchers.IO) {
                    onServiceConnectedInit()
                }
            } catch (e: RemoteException) {
                CKLogger.e(TAG, "Failed to bind to service", e)
                cleanupService()
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            CKLogger.d(TAG, "Service disconnected")
            cleanupService()
        }
    }
    /**
     * Emits SERVICE_DISCONNECTED to the event listener first, then unlinks the death recipient,
     * resets the connection state and drops every queued request, so callers must resubmit
     * anything sent while unbound.
     */
    private fun cleanupService() {
        eventListener.onEvent(
            Event.ErrorEvent(
                ErrorCodes.SERVICE_DISCONNECTED.code,
                "cloudkit service disconnected"
            )
        )
        service?.let {
            try {
                it.asBinder()?.unlinkToDeath(deathRecipient, 0)
            } catch (e: Exception) {
                CKLogger.e(TAG, "Failed to unlink death recipient", e)
            }
        }
        service = null
        bound = false
        pendingRequests.clear()
    }
    private lateinit var helpers: Array<SQLiteOpenHelper>


    /**
     * Throws IllegalStateException when init has not been called yet, instead of the generic
     * lateinit error.
     */
    internal fun getApplicationContext(): Context {
        if (!::applicationContext.isInitialized) {
            throw IllegalStateException("CKManager.applicationContext is not initialized")
        }
        return applicationContext
    }

    /**
     * Checks initializationListener but returns eventListener; init assigns both in the same step,
     * so the check covers both.
     */
    internal val sdkEventListener: EventListener
        get() {
            if (!::initializationListener.isInitialized) {
                throw IllegalStateException("CKManager.sdkStateListener is not initialized")
            }
            return eventListener
        }

    /**
     * Wipes local synced database rows, sync tokens and synced files for every container in the
     * saved configuration; does nothing when no configuration was saved.
     */
    internal fun handleAccountQuit() {
        CKLogger.d(TAG, "handleAccountQuit")
        val oldConfig = ConfigUtil.loadConfigFromFile(applicationContext)
        if (oldConfig!=null) {
            //update db records
            handleDbRemovedContainers(oldConfig.configuration.container)
            //update file tasks
            handleFileSync(oldConfig.configuration.container)
        }
    }

    internal val isManagerInitialized: Boolean
        get() = isInit

    @JvmStatic
    @Synchronized
    fun init(
        context: Context,
        config: CKManagerConfig,
        initializationListener: InitializationListener,
        eventListener: EventListener,
        vararg helpers: SQLiteOpenHelper
    ) {
        // The config is replaced even on a repeated call, while the context, listeners and helpers
        // from the first call are kept.
        CKManager.ckManagerConfig = config

        // isInit is true only after a service connection, so a second call made before that
        // connection repeats the whole setup below.
        if (isInit) {
            initializationListener.onInitSuccess()
            return
        }

        this.applicationContext = context.applicationContext
        this.initializationListener = initializationListener
        this.eventListener = eventListener

        val kvDBHelper = KVDBHelper(this.applicationContext)
        this.kvRepository = KVRepository(kvDBHelper)
        // Caller helpers come first and the key-value store helper is appended last, which is the
        // order handleDbRemovedContainers searches.
        CKManager.helpers = helpers.toList().plus(kvDBHelper).toTypedArray()

        CKLogger.init(this.applicationContext)
        CKLogger.i(TAG, "CKManager init start")

        val xmlResourceName = "ckconfig"
        // getIdentifier returns 0 when res/xml/ckconfig does not exist, which makes init throw
        // before any binding starts.
        val resId = context.resources.getIdentifier(xmlResourceName, "xml", context.packageName)
        if (resId == 0) {
            throw IllegalArgumentException("Resource '$xmlResourceName' not found in res/xml directory.")
        }

        xmlResourceId = resId

        loadLibrary()

        // While unbound this queues the sync and starts binding; the rest of initialization
        // happens in onServiceConnectedInit.
        requestSyncInner(bundle = Bundle().apply { putString("sync_mode", "PULL_PUSH") })

        CKLogger.d(TAG, "Initialization pending, waiting for service connection")
    }

    private fun loadLibrary() {
        if (!mLibIsLoaded) {
            // The flag prevents the bindings' library from being loaded twice. It is loaded in
            // init, before the sync managers open any org.sqlite helper.
            SQLiteDatabase.loadLibrary("sqliteX")
            mLibIsLoaded = true
        }
    }

    /**
     * Runs once per connection, including reconnections after binder death; any CKInitException
     * (for example from getAccount) is reported with its own code, any other failure as
     * UNKNOWN_INIT_ERROR.
     */
    private fun onServiceConnectedInit() {
        try {
            val config = ConfigUtil.parseConfig(applicationContext, xmlResourceId)
            CKLogger.i(TAG, "Configuration validation passed")
            val dbHelpers = helpers.asList()
            // Runs before the sync managers start so that data from a previous account or removed
            // containers is deleted before syncing resumes.
            handleContainerZoneSwitch( applicationContext, config = config)

            FileSyncManager.init(applicationContext, config)
            // This first subscription only logs paths; the second one below forwards changes to
            // the registered listeners.
            FileSyncManager.subscribeFileChange(object : FileSyncManager.FileChangeEventListener {
                override fun onFileChange(path: String) {
                    CKLogger.d(TAG, "onFileChange: $path")
                }
            })
            DbSyncManager.init(applicationContext, config, dbHelpers)
            DbSyncManager.subscribeCloudDataChange { event -> notifyDbCloudDataChanged(event) }
            FileSyncManager.subscribeFileChange(object : FileSyncManager.FileChangeEventListener {
                override fun onFileChange(path: String) {
                    notifyFileCloudDataChanged(path)
                }
            })

            ckManagerConfig.initCKConfig()

            // Success is reported before the CTA check, so an app without CTA agreement still gets
            // onInitSuccess plus a CTA_ERROR event.
            isInit = true
            CKLogger.i(TAG, "CKManager init end")
            initializationListener.onInitSuccess()
            if (!CTAAgreementHelper.isCTAAgreed(applicationContext)) {
                CKLogger.e(TAG, "CTA not agreed, return")
                eventListener.onEvent(Event.ErrorEvent(ErrorCodes.CTA_ERROR.code, "onServiceConnected CTA not agreed, return"))
                // Returning here leaves queued requests in the queue; they are drained only on a
                // later connection or cleared by cleanupService.
                return
            }
            // Each queued item gets its own try block, so one failing call does not stop the rest;
            // items run in the order they were queued.
            while (pendingRequests.isNotEmpty()) {
                val item = pendingRequests.poll()
                try {
                if (item is SyncItemStateModel.RequestSync) {
                    // File zones get the "#CK#default_scope" suffix here, as in requestSyncInner,
                    // since queued items store the raw zone names.
                    service?.requestSync(applicationContext.packageName, item.dbZones, item.fileZones.map { "$it#CK#default_scope" }, item.extras)
                } else if (item is SyncItemStateModel.SetNetworkStrategy) {
                    service?.setNetworkSyncStrategy(applicationContext.packageName, item.strategy.value)
                } else if (item is SyncItemStateModel.GetNetworkStrategy) {
                    val strategyValue = service?.getNetworkSyncStrategy(applicationContext.packageName)
                    // Falls back to ALL_NETWORK when the service is gone or returns no value, so
                    // the callback is always invoked for a drained item.
                    val strategy = strategyValue?.let { NetworkStrategy.fromValue(it) } ?: NetworkStrategy.ALL_NETWORK
                    item.callback(strategy)
                } else if (item is SyncItemStateModel.RequestDownload) {
                    service?.requestDownload(item.downloadInfos)
                } else if (item is SyncItemStateModel.RegisterDownloadUploadListener) {
                    service?.regiestDownloadUploadListener(applicationContext.packageName, "", item.downloadUploadListener)
                } else if (item is SyncItemStateModel.CreateFolder) {
                    val ret = service?.createFolder(item.name, item.parentId)
                    item.callback(ret)
                } else if (item is SyncItemStateModel.RequestDelete) {
                    service?.requestDelete(item.deleteItemInfos)
                } else if (item is SyncItemStateModel.RequestUpload) {
                    service?.requestUpload(item.uploadInfos)
                } else if (item is SyncItemStateModel.CancelTask) {
                    service?.cancleTask(item.taskId)
                }
                } catch (e: Exception) {
                    CKLogger.e(TAG, "Exception in queued service call", e)
                }
            }
        } catch (e: CKInitException) {
            CKLogger.e(TAG, "DbSyncManager init failed: ${e.errorCode}   ${e.message}")
            initializationListener.onInitFail(
                e.errorCode.code,
                "CKManager initialization failed: ${e.message}"
            )
        } catch (e: Exception) {
            CKLogger.e(TAG, "CKManager initialization failed: ${e.message}")
            initializationListener.onInitFail(
                ErrorCodes.UNKNOWN_INIT_ERROR.code,
                "CKManager initialization failed: ${e.message}"
            )
        }
    }

    /**
     * Removes empty directories bottom-up under base but never base itself; files are left alone,
     * so any directory still holding a file survives. Example: with base/a/b empty, b is deleted,
     * a is listed again, found empty and deleted, and base stays.
     */
    private fun deleteAllSyncedFolders(base: File, dir: File) {
        if (!dir.isDirectory) return
        val children = dir.listFiles() ?: return
        if (children.isEmpty()) {
            if (dir.absolutePath != base.absolutePath) {
                val deleted = dir.delete()
                Log.d(TAG, "account remove ,need delete synced folders ,real path = ${dir.absolutePath}" + " , delete = " + deleted)
            }
            return
        } else {
            for (child in children) {
                if (child.isDirectory) {
                    deleteAllSyncedFolders(base, child)
                }
            }
            // Listed again because deleting empty subdirectories above may have just emptied this
            // directory.
            val newChildren = dir.listFiles()
            if(newChildren != null && newChildren.isEmpty()  && dir.absolutePath != base.absolutePath) {
                val deleted = dir.delete()
                Log.d(TAG, "account remove ,need delete synced folders ,real path = ${dir.absolutePath}" + " , delete = " + deleted)
            }
        }
    }

    /**
     * Per container: delete the files the container's database records, then drop its table, then
     * prune empty folders; the order matters because the file list comes from that table and the
     * folders empty only once their files are gone.
     */
    private fun deleteAllSyncedFilesAndFolders(
        map: Map<String, List<String>>
    ) {
        for ((containerId, fileTypes) in map) {
            deleteAllSyncedFiles(containerId)
            FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(containerId).dropTable()
            for (fileType in fileTypes) {
                deleteAllSyncedFolders(File(fileType), File(fileType))
            }
        }
    }

    private fun deleteAllSyncedFiles(container: String) {
        val syncedFiles = FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(container).queryAllSyncedFiles()
        for (syncedFile in syncedFiles) {
            // Stored paths are mapped back to real paths per container; a failed delete is only
            // logged with delete = false.
            val realPath = SyncFileUtils.convertSpecifiedPathToRealPath(applicationContext, syncedFile, container)
            val file = File(realPath)
            val deleted = file.delete()
            Log.d(TAG, "account remove ,need delete synced files ,real path = $realPath" + " , $syncedFile" + " , delete = $deleted")
        }
    }

    /**
     * register cloud data changed listener
     */
    @JvmStatic
    fun observeCloudDataChanges(listener: CloudDataChangeListener) {
        // Registering the same listener twice has no effect.
        synchronized(cloudDataChangeListeners) {
            if (!cloudDataChangeListeners.contains(listener)) {
                cloudDataChangeListeners += listener
            }
        }
    }

    /**
     * register XM account changed listener
     */
    @JvmStatic
    fun observeXMAccountChanges(listener: XMAccountChangeListener) {
        synchronized(xmAccountChangeListeners) {
            if (!xmAccountChangeListeners.contains(listener)) {
                xmAccountChangeListeners += listener
            }
        }
    }

    /**
     * remove registered cloud data changed listener
     */
    @JvmStatic
    fun removeCloudDataChangeListener(listener: CloudDataChangeListener) {
        synchronized(cloudDataChangeListeners) {
            cloudDataChangeListeners.remove(listener)
        }
    }

    /**
     * remove registered XM account changed listener
     */
    @JvmStatic
    fun removeXMAccountChangeListener(listener: XMAccountChangeListener) {
        synchronized(xmAccountChangeListeners) {
            xmAccountChangeListeners.remove(listener)
        }
    }

    @JvmStatic
    @JvmOverloads
    fun requestSync(force: Boolean = false) {
        // Always a full pull-and-push sync over the default database and file zones; force only
        // sets the force_sync flag passed to the service.
        val bundle = Bundle().apply {
            putString("sync_mode", "PULL_PUSH")
            putBoolean("force_sync", force)
        }
        requestSyncInner(bundle = bundle)
    }


    /**
     * Listeners are called while holding the list lock, so a listener registering or removing
     * listeners from another thread waits until notification finishes.
     */
    private fun notifyFileCloudDataChanged(event: String, operation: FileOpType = FileOpType.UPDATE) {
        synchronized(cloudDataChangeListeners) {
            cloudDataChangeListeners.forEach { it.onFileDataChanged(FileDataChangeEvent(event, operation)) }
        }
    }

    private fun notifyDbCloudDataChanged(event: DatabaseDataChangeEvent) {
        synchronized(cloudDataChangeListeners) {
            cloudDataChangeListeners.forEach { it.onDatabaseDataChanged(event) }
        }
    }

    @JvmStatic
    fun setNetworkStrategy(strategy: NetworkStrategy) {
        CKLogger.d(TAG, "setNetworkStrategy")
        // When bound the call goes to the service on the caller's thread; otherwise it is queued
        // and a bind is started, and on bind failure the request stays queued while
        // SERVICE_BIND_FAIL is reported.
        if (bound) {
            executeServiceCall {
                service?.setNetworkSyncStrategy(applicationContext.packageName, strategy.value)
            }
        } else {
            pendingRequests.add(SyncItemStateModel.SetNetworkStrategy(strategy))
            val ret = bindServiceIfNeeded()
            if (!ret) {
                eventListener.onEvent(
                    Event.ErrorEvent(
                        ErrorCodes.SERVICE_BIND_FAIL.code,
                        "cloudkit service bind fail"
                    )
                )
            }
        }
    }

    @JvmStatic
    fun getNetworkStrategy(callback: (NetworkStrategy) -> Unit) {
        CKLogger.d(TAG, "getNetworkStrategy")
        if (bound) {
            // When CTA is not agreed executeServiceCall returns before the block, so the callback
            // is not invoked in this bound path; queued requests are answered on the IO thread
            // instead of the caller's.
            executeServiceCall {
                val strategyValue = service?.getNetworkSyncStrategy(applicationContext.packageName)
                val retNetworkStrategy = strategyValue?.let { NetworkStrategy.fromValue(it) } ?: NetworkStrategy.ALL_NETWORK
                callback(retNetworkStrategy)
            }
        } else {
            pendingRequests.add(SyncItemStateModel.GetNetworkStrategy(callback))
            val ret = bindServiceIfNeeded()
            if (!ret) {
                eventListener.onEvent(
                    Event.ErrorEvent(
                        ErrorCodes.SERVICE_BIND_FAIL.code,
                        "cloudkit service bind fail"
                    )
                )
            }
        }
    }

    @JvmStatic
    @JvmOverloads
    fun setCTAAgreed(agreed: Boolean = true) {
        // Reads applicationContext, so it must be called after init; once initialized, agreeing
        // triggers a fresh pull-and-push sync.
        CTAAgreementHelper.setCTAAgreed(applicationContext, agreed)
        if (isInit) {
            requestSyncInner(bundle = Bundle().apply { putString("sync_mode", "PULL_PUSH") })
        }
    }

    /**
     * Synchronized so concurrent cleanups do not work on the same helpers at once; it runs from
     * account quit and from config reconciliation.
     */
    @Synchronized
    private fun handleDbRemovedContainers(removedContainers: List<ContainerExport>) {
        for (container in removedContainers) {
            for (recordType in container.recordType) {
                val targetDbName = recordType.databaseName
                // Picks the first helper whose databaseName is the configured name or ends with
                // "/" and it, compared case-sensitively. The KV helper appended in init is last in
                // the list.
                val dbHelper = helpers.find {
                    it.databaseName == targetDbName || it.databaseName.endsWith("/$targetDbName", false)
                }

                if (dbHelper != null) {
                    CloudDataHelper.deleteSyncedBusinessRecords(dbHelper.writableDatabase, recordType.name)
                    CKLogger.d(TAG, "ckaccountChange deleteSyncedBusinessRecords done: ${recordType.name}")
                } else {
                    CKLogger.w(TAG, "No matching SQLiteOpenHelper found for database: $targetDbName, skip deleting records for ${recordType.name}")
                }
            }
            // delete sync token
            val sourceZoneId = "${container.recordZoneId}#CK#default_scope"
            SyncTokenHelper.clearSyncToken(sourceZoneId)

        }
    }

    /**
     * Clears every listed container's file sync token, then builds containerId to absolute folder
     * paths for containers that declare file types. Example: with filesDir /data/user/0/app/files
     * and internal path "notes", the entry is /data/user/0/app/notes; external paths are based on
     * the parent of getExternalFilesDir(null). Empty paths are skipped.
     */
    private fun handleFileSync(removedContainers: List<ContainerExport>, logout:Boolean = false) {
        val map = mutableMapOf<String, MutableList<String>>()
        for (container in removedContainers) {
            SyncManager.saveSyncToken(applicationContext, container.containerId.toString(), null)
            container.fileType?.apply {
                val list = mutableListOf<String>()
                val internalPathList = this.internal.path
                for (path in internalPathList) {
                    if (path.isNotEmpty()) {
                        list.add(applicationContext.filesDir.parentFile?.absolutePath + File.separator + path)
                    }
                }
                val externalPathList = this.external.path
                for (path in externalPathList) {
                    if (path.isNotEmpty()) {
                        list.add(applicationContext.getExternalFilesDir(null)?.parentFile?.absolutePath + File.separator + path)
                    }
                }
                map[container.containerId.toString()] = list
            }
        }

        // The file database is initialized for these containers before deletion because
        // deleteAllSyncedFiles queries it.
        FileSyncOperationManager.onlyInitDatabaseForZoneSwitchIfNeed(applicationContext, map)
        deleteAllSyncedFilesAndFolders(map)

        // Only the removed-containers branch of handleContainerZoneSwitch passes true, releasing
        // the file operation manager after cleanup.
        if (logout) {
            FileSyncOperationManager.release()
        }
    }

    /**
     * Handles the configuration logic for container zone switching.
     *
     * This function compares the new configuration with the old one and handles core modules accordingly,
     * performing appropriate actions for environment changes, removed zones, or removed containers.
     *
     */
    private fun handleContainerZoneSwitch(context: Context, config: SchemaExportResponse?) {
        // Loads with applicationContext but saves with the context argument; both are the
        // application context when called from onServiceConnectedInit.
        val oldConfig = ConfigUtil.loadConfigFromFile(applicationContext)
        val currentAccount = getAccount()
        val isAccountChanged = AccountHelper.hasAccountChanged(currentAccount)

        CKLogger.d(TAG, "hasAccountChanged: $isAccountChanged")
        // On an account change all containers from the old config are wiped, not just changed
        // ones, and the new config is saved only when one was parsed.
        if (isAccountChanged) {
            if (oldConfig != null) {
                //update db records
                handleDbRemovedContainers(oldConfig.configuration.container)
                //update file tasks
                handleFileSync(oldConfig.configuration.container)
            }
            AccountHelper.saveAccount(currentAccount)

            // True when a new account is signed in, false when the service reported no account
            // (mapped to an empty string by getAccount).
            val xmAccountChanged = currentAccount.isNotEmpty()
            try {
                // The listener list is copied under its lock and called outside it; one listener
                // throwing stops the loop for the remaining listeners.
                for (l in synchronized(xmAccountChangeListeners) { xmAccountChangeListeners.toList() }) {
                    l.onXMAccountChanged(AccountHelper.getStoredAccount(), xmAccountChanged)
                }
            } catch (e: Exception) {
                CKLogger.e(TAG, "Error onXMAccountChanged when handleContainerZoneSwitch", e)
            }
            if (config != null) {
                ConfigUtil.saveConfigToFile(context, config)
            }

        } else {
            AccountHelper.saveAccount(currentAccount)
            // With no parsed config the saved one is kept as is.
            if (config == null) {
                return
            }
            if (oldConfig == null) {
                // First time startup, save configuration only
                CKLogger.d(TAG, "No existing config found. Saving new config.")
                ConfigUtil.saveConfigToFile(context, config)
                return
            }

            CKLogger.d(TAG, "Comparing new config with existing config.")

            // An environment change wins: those containers get both database and file cleanup and
            // the zone and container diff is skipped.
            if (config != oldConfig) {
                CKLogger.d(TAG, "Config has changed. Processing diff.")
                val envChangedContainers = ConfigUtil.compareEnv(config, oldConfig)

                if (envChangedContainers.isNotEmpty()) {
                    CKLogger.d(TAG, "Found env changed containers: ${envChangedContainers.map { it.containerId }}")
                    //update db records
                    handleDbRemovedContainers(envChangedContainers)
                    //update file tasks
                    handleFileSync(envChangedContainers)
                } else {
                    CKLogger.d(TAG, "No env changed.")
                    // Removed zones only lose database rows and sync tokens, while removed
                    // containers lose files, folders and their file table, and then release the
                    // file operation manager.
                    val removedZones = ConfigUtil.compareZones(config, oldConfig)
                    val removedContainers = ConfigUtil.compareContainers(config, oldConfig)
                    // Step 1: Handle removed zones
                    if (removedZones.isNotEmpty()) {
                        CKLogger.d(TAG, "Found removed zones: ${removedZones.map { it.recordZoneId }}")
                        //update db records
                        handleDbRemovedContainers(removedZones)
                    } else {
                        CKLogger.d(TAG, "No zones removed.")
                    }
                    // Step 2: Handle removed containers (including zones)
                    if (removedContainers.isNotEmpty()) {
                        CKLogger.d(TAG, "Found removed containers: ${removedContainers.map { it.containerId }}")
                        //update file tasks
                        handleFileSync(removedContainers,true)
                    } else {
                        CKLogger.d(TAG, "No containers removed.")
                    }
                }
                // save new config when the config differs from the old one
                ConfigUtil.saveConfigToFile(context, config)

            } else {
                CKLogger.d(TAG, "Config is unchanged.")
            }
        }
    }

    /**
     * Same bound-or-queue pattern as setNetworkStrategy.
     */
    internal fun registerDownloadUploadListener(downloadUploadListener: DownloadUploadListener) {
        if (bound) {
            executeServiceCall {
                service?.regiestDownloadUploadListener(applicationContext.packageName, "", downloadUploadListener)
            }
        } else {
            pendingRequests.add(SyncItemStateModel.RegisterDownloadUploadListener(downloadUploadListener))
            val ret = bindServiceIfNeeded()
            if (!ret) {
                eventListener.onEvent(
                    Event.ErrorEvent(
                        ErrorCodes.SERVICE_BIND_FAIL.code,
                        "cloudkit service bind fail"
                    )
                )
            }
        }
    }

    internal fun cancelTask(taskId: String) {
        if (bound) {
            executeServiceCall {
                service?.cancleTask(taskId)
            }
        } else {
            pendingRequests.add(SyncItemStateModel.CancelTask(taskId))
            val ret = bindServiceIfNeeded()
            if (!ret) {
                eventListener.onEvent(
                    Event.ErrorEvent(
                        ErrorCodes.SERVICE_BIND_FAIL.code,
                        "cloudkit service bind fail"
                    )
                )
            }
        }
    }

    /**
     * Inline, so the block runs on the caller's thread; every call re-checks CTA agreement and
     * turns any exception into a logged null, and the callers here ignore that result.
     */
    private inline fun <T> executeServiceCall(block: () -> T): T? {
        return try {
            if (!CTAAgreementHelper.isCTAAgreed(applicationContext)) {
                CKLogger.e(TAG, "CTA is not agreed, return")
                eventListener.onEvent(Event.ErrorEvent(ErrorCodes.CTA_ERROR.code, "executeServiceCall CTA not agreed, return"))
                return null
            }

            block()
        } catch (e: UnsupportedOperationException) {
            CKLogger.e(TAG, "UnsupportedOperationException in service call", e)
            null
        } catch (e: RemoteException) {
            CKLogger.e(TAG, "RemoteException in service call", e)
            null
        } catch (e: Exception) {
            CKLogger.e(TAG, "Exception in service call", e)
            null
        }
    }

    /**
     * Defaults are evaluated at each call, so the zone lists reflect the managers' state at that
     * moment. Example: file zone "photos" is sent as "photos#CK#default_scope"; queued requests
     * keep the raw names until drained.
     */
    internal fun requestSyncInner(dbZones: List<String> = DbSyncManager.syncExtraList, fileZones: List<String> = FileSyncManager.getSyncExtraList(), bundle: Bundle? = Bundle.EMPTY) {
        CKLogger.d(TAG, "requestSync bound is $bound")
        if (bound) {
            executeServiceCall {
                service?.requestSync(applicationContext.packageName, dbZones, fileZones.map  { "$it#CK#default_scope" }, bundle)
            }
        } else {
            pendingRequests.add(SyncItemStateModel.RequestSync(dbZones, fileZones, bundle))
            val ret = bindServiceIfNeeded()
            if (!ret) {
                eventListener.onEvent(
                    Event.ErrorEvent(
                        ErrorCodes.SERVICE_BIND_FAIL.code,
                        "cloudkit service bind fail"
                    )
                )
            }
        }
    }

    /**
     * Returns "" for the "no_account" name, throws ACCOUNT_NAME_INVALID for an empty name and
     * SERVICE_NOT_BOUND_OR_ACCOUNT_UNAVAILABLE when the service, account or name is null;
     * onServiceConnectedInit turns either exception into onInitFail.
     */
    private fun getAccount(): String {
        return service?.account?.let { account ->
            account.name?.let { name ->
                if (name == "no_account") "" else name.takeIf { it.isNotEmpty() }
                    ?: throw CKInitException(ErrorCodes.ACCOUNT_NAME_INVALID, "getAccount account name invalid")
            } ?: throw CKInitException(ErrorCodes.SERVICE_NOT_BOUND_OR_ACCOUNT_UNAVAILABLE, "getAccount account unavailable")
        } ?: throw CKInitException(ErrorCodes.SERVICE_NOT_BOUND_OR_ACCOUNT_UNAVAILABLE, "getAccount account unavailable")
    }
}
