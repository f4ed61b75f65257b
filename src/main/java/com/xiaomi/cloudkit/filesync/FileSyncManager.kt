/*
 * Sets up file sync from an exported schema configuration. init stores the application context,
 * then initFileSync validates each container's internal and external relative paths, turns them
 * into absolute directories under the app's data and external-files parents, creates them, and
 * hands the containerId-to-paths map to FileSyncOperationManager. The object also holds
 * process-wide sync settings: the download strategy, conflict flags on SyncManager, and the
 * network strategy forwarded to CKManager. It fans sync start, error, completion and file-change
 * events out to registered listeners in registration order. init must run before anything that
 * reads applicationContext.
 */
package com.xiaomi.cloudkit.filesync

import android.content.Context
import com.xiaomi.cloudkit.common.CKManager
import com.xiaomi.cloudkit.common.utils.CKLogger
import com.xiaomi.cloudkit.common.utils.FileConflictStrategy
import com.xiaomi.cloudkit.common.utils.FileDownloadStrategy
import com.xiaomi.cloudkit.common.utils.NetworkStrategy
import com.xiaomi.cloudkit.common.utils.StrategyType
import com.xiaomi.cloudkit.common.utils.errors.CKInitException
import com.xiaomi.cloudkit.common.utils.errors.ErrorCodes
import com.xiaomi.cloudkit.common.utils.protocol.ContainerExport
import com.xiaomi.cloudkit.common.utils.protocol.SchemaExportResponse
import com.xiaomi.cloudkit.filesync.protocol.DownloadUploadListener
import com.xiaomi.cloudkit.filesync.sync.SyncManager
import com.xiaomi.cloudkit.filesync.util.FileSyncOperationManager
import java.io.File

object FileSyncManager {
    private const val TAG = "FileSyncManager"
    /**
     * Set only by init; reading it earlier throws UninitializedPropertyAccessException.
     * initFileSync uses it to resolve base directories.
     */
    private lateinit var applicationContext: Context
    /**
     * Holds the containerId, as a string, of each container that declares a fileType, in config
     * order. It is filled during initFileSync after validation passes and is read through
     * getSyncExtraList.
     */
    private val syncExtraList = mutableListOf<String>() // 文件同步业务
    private val fileChangeEventListenerList = ArrayList<FileChangeEventListener>() //监听单个文件变化回调业务
    private val fileSyncListenerList = ArrayList<FileSyncEventListener>() // 同步通用消息回调业务
    /**
     * Read by getDownloadStrategy and replaced by setDownloadStrategy without any checks.
     */
    private var downloadStrategy: FileDownloadStrategy = FileDownloadStrategy.AUTO_DOWNLOAD // 默认自动下载


    /**
     * Only ALL_NETWORK and WIFI_ONLY are forwarded to CKManager; any other value falls through
     * with no effect.
     */
    private fun applyNetworkStrategy(networkStrategy: NetworkStrategy) {
        when (networkStrategy) {
            NetworkStrategy.ALL_NETWORK,
            NetworkStrategy.WIFI_ONLY -> {
                CKManager.setNetworkStrategy(networkStrategy)
            }
        }
    }
    // 检查是否存在包含或相同关系的路径
    private fun checkCrossContainerPaths(paths: Set<String>, newPaths: List<String>, pathKey: String) {
        // validateConfigData calls this before adding the current container's paths to the set, so
        // paths are compared only against earlier containers. The comparison uses the relative
        // config strings, so "docs" in one container and "docs/img" in a later one raise
        // SUB_FILE_SYNC_PATH.
        for (newPath in newPaths) {
            for (path in paths) {
                // Catches a path from an earlier container that contains, equals or lies inside the
                // new one. Internal and external paths are compared only within their own kind.
                if (isPathContained(path, newPath) || isPathContained(newPath, path)) {
                    throw CKInitException(
                        ErrorCodes.SUB_FILE_SYNC_PATH,
                        "container 之间 ${pathKey} 存在 filePath 包含关系: $path 包含 $newPath"
                    )
                }
                // isPathContained returns false for paths that normalize to the same value, so
                // exact string duplicates reach this branch and raise DUPLICATE_FILE_SYNC_PATH
                // instead.
                if (path == newPath) {
                    throw CKInitException(
                        ErrorCodes.DUPLICATE_FILE_SYNC_PATH,
                        "container 之间有相同的 ${pathKey} filePath: $newPath"
                    )
                }
            }
        }
    }
    // 检查FileSync初始化时是否填写路径
    private fun checkFileSyncPathNullable(configData: SchemaExportResponse): Boolean {
        // Returns true only when every container lacks a fileType or has empty internal and
        // external path lists. In that case initFileSync skips validation, directory creation and
        // FileSyncOperationManager.init. A list holding only empty strings still counts as
        // present.
        for (container in configData.configuration.container) {
            val fileType = container.fileType
            if (fileType != null) {
                // 若有任意一个存在路径，则返回false
                if (fileType.external.path.isNotEmpty() || fileType.internal.path.isNotEmpty()) {
                    return false
                }
            }
        }
        return true
    }
    /**
     * 初始化FileSyncManager
     */
    private fun initFileSync(configData: SchemaExportResponse?) {
        // A null config is an error, while a config with no paths only logs and returns.
        if (configData == null) {
            throw IllegalArgumentException("ConfigData is null")
        }
        // 校验文件路径，如果配置文件为空， 提前返回
        if (checkFileSyncPathNullable(configData)) {
            CKLogger.d(TAG, "file sync path is null , finish file init!")
            return
        }
        // Validation finishes before anything is added to syncExtraList or created on disk, so a
        // bad config throws CKInitException with no side effects.
        validateConfigData(configData)
        val paths = mutableMapOf<String, MutableList<String>>()
        configData.configuration.container.forEach { container ->
            container.fileType?.let { fileType ->
                syncExtraList.add(container.containerId.toString())
                val containerPaths = mutableListOf<String>()
                fileType.internal.path.forEach { innerPath ->
                    if (innerPath.isNotEmpty()) {
                        // Internal paths resolve against the parent of filesDir, so "notes"
                        // becomes "<parent of filesDir>/notes" and sits beside files/ rather than
                        // inside it.
                        containerPaths.add("${applicationContext.filesDir.parentFile?.absolutePath}${File.separator}$innerPath")
                    }
                }
                fileType.external.path.forEach { exPath ->
                    if (exPath.isNotEmpty()) {
                        // External paths resolve the same way, against the parent of the app's
                        // external files directory.
                        containerPaths.add(
                            "${applicationContext.getExternalFilesDir(null)?.parentFile?.absolutePath}${File.separator}$exPath"
                        )
                    }
                }
                CKLogger.d(TAG, "initFileSync containerId:${container.containerId} paths:${containerPaths.joinToString(",")}")
                // The key is the containerId string. A container with a fileType but empty lists
                // still gets an entry holding an empty list.
                paths[container.containerId.toString()] = containerPaths
                // 确保文件夹存在
                containerPaths.forEach { path ->
                    val file = File(path)
                    if (!file.exists()) {
                        // mkdirs also creates any missing parent directories.
                        file.mkdirs()
                    }
                }
            }
        }
        // Receives one entry for every container that has a fileType.
        FileSyncOperationManager.init(applicationContext, paths)
    }
    // 判断两个路径是否形成包含关系
    private fun isPathContained(path1: String, path2: String): Boolean {
        val normalizePath1 = normalizePath(path1)
        val normalizePath2 = normalizePath(path2)
        // Appending the separator keeps sibling prefixes apart, so "a" contains "a/b" but not
        // "ab". Equal paths return false, which makes containment strict. On Android,
        // File.separator is "/", matching the slashes normalizePath produces.
        return normalizePath1 != normalizePath2 && normalizePath2.startsWith("$normalizePath1${File.separator}")
    }
    // 判断路径是否有效
    private fun isValidPath(path: String): Boolean {
        // 检查路径是否为空
        if (path.isEmpty()) {
            return false
        }
        // Backslash is rejected too, so validated config paths reach normalizePath with forward
        // slashes only.
        val illegalCharacters = listOf(":", "*", "?", "\"", "<", ">", "|", "\\")
        return illegalCharacters.none { path.contains(it) } // 检查路径中是否包含非法字符
    }
    // 标准化路径
    private fun normalizePath(path: String): String {
        val forwardSlashPath = path.replace("\\", "/") //将所有反斜杠替换为正斜杠
        // For example, "a\\b//c/" becomes "a/b/c/" at this point, and the trailing slash is
        // removed below to give "a/b/c".
        val normalizedPath = forwardSlashPath.replace("/+".toRegex(), "/") //将多个连续的斜杠替换为一个斜杠
        // 如果路径以斜杠结尾则剔除末尾的斜杠
        return if (normalizedPath.length > 1 && normalizedPath.endsWith("/"))
            normalizedPath.removeSuffix("/")
        else normalizedPath
    }

    // 注册上传下载监听器
    @JvmStatic
    fun registerDownloadUploadListener(downloadUploadListener : DownloadUploadListener) {
        CKManager.registerDownloadUploadListener(downloadUploadListener)
    }

    /**
     * 处理下载策略
     */
    @JvmStatic
    fun setDownloadStrategy(strategy: FileDownloadStrategy): Unit {
        this.downloadStrategy = strategy
    }
    // 设置网络策略
    private fun setNetWorkStrategy(type: StrategyType, value: Any?) {
        // The value must itself be a NetworkStrategy. It is then round-tripped through fromValue
        // on its value, and a null result throws.
        if (value !is NetworkStrategy) {
            throw IllegalArgumentException("Invalid parameter type: $value")
        }

        when (type) {
            StrategyType.NetworkStrategy -> {
                val strategy = NetworkStrategy.fromValue(value.value)
                if (strategy != null) {
                    applyNetworkStrategy(strategy)
                } else {
                    throw IllegalArgumentException("Invalid network strategy parameter: $strategy")
                }
            }
        }
    }
    // 通知文件同步开始
    internal fun notifyFileSyncStart() {
        // Listeners run synchronously on the caller's thread, in subscription order.
        fileSyncListenerList.forEach { listener ->
            listener.onFileSyncStart()
        }
    }
    // 通知文件同步错误
    internal fun notifyFileSyncError(errorMsg: String, errorCode: Int) {
        fileSyncListenerList.forEach { listener ->
            listener.onFileSyncError(errorMsg, errorCode)
        }
    }
    // 通知文件同步完成
    internal fun notifyFileSyncComplete() {
        fileSyncListenerList.forEach { listener ->
            listener.onFileSyncComplete()
        }
    }
    // 通知文件变化
    internal fun notifyFileChange(path : String) {
        // The path is passed unchanged to each subscriber.
        fileChangeEventListenerList.forEach { listener ->
            listener.onFileChange(path)
        }
    }

    //订阅单个文件变化事件
    internal fun subscribeFileChange(listener: FileChangeEventListener) {
        fileChangeEventListenerList.add(listener)
    }

    private fun subscribeFileSyncEvent(listener: FileSyncEventListener) {
        fileSyncListenerList.add(listener)
    }
    // 避免重复文件路径或互相包含的校验
    private fun validateConfigData(configData: SchemaExportResponse) {
        // Separate sets mean internal and external paths are checked only against their own kind,
        // so the same relative string may appear once as internal and once as external.
        val internalAllPaths = mutableSetOf<String>()
        val externalAllPaths = mutableSetOf<String>()
        configData.configuration.container.forEach { container: ContainerExport ->
            container.fileType?.let { fileType ->
                // 检查每个 container 内是否有重复或包含关系
                validatePaths(fileType.internal.path, "internal")
                validatePaths(fileType.external.path, "external")

                // 检查 container 之间是否存在相同或包含路径
                checkCrossContainerPaths(internalAllPaths,fileType.internal.path,"internal")
                checkCrossContainerPaths(externalAllPaths,fileType.external.path,"external")
                // 将当前 container 的路径加入全局 allPaths
                internalAllPaths.addAll(fileType.internal.path)
                externalAllPaths.addAll(fileType.external.path)
            }
        }
    }

    /**
     * Checks a single list: every entry must pass isValidPath, appear once, and neither contain
     * nor lie inside another entry. The first failure throws CKInitException.
     */
    private fun validatePaths(paths: List<String>, pathTypeName: String) {
        val containerAllPaths = mutableSetOf<String>()
        for (path in paths) {
            // 校验文件路径错误的情况
            if (!isValidPath(path)) {
                throw CKInitException(
                    ErrorCodes.INVALID_FILE_SYNC_PATH,
                    "Invalid $pathTypeName 文件路径错误: $path",
                )
            }
            // add returns false for an exact repeat within the same list.
            if (!containerAllPaths.add(path)) {
                throw CKInitException(
                    ErrorCodes.DUPLICATE_FILE_SYNC_PATH,
                    "$pathTypeName 之间有相同的 filePath: $path",
                )
            }
            // Raises when an earlier path in the same list contains or lies inside this one, e.g.
            // "a" then "a/b", or "a/b" then "a".
            for (allPath in containerAllPaths) {
                if (isPathContained(allPath, path) || isPathContained(path, allPath)) {
                    throw CKInitException(
                        ErrorCodes.SUB_FILE_SYNC_PATH,
                        "$pathTypeName 之间 filePath 存在包含关系: $allPath 包含 $path",
                    )
                }
            }
        }
    }
    // 文件变化监听器
    interface FileChangeEventListener {
        fun onFileChange(containerId: String)
    }
      // 同步通用监听器
    interface FileSyncEventListener {
        fun onFileSyncStart()
        fun onFileSyncError(errorMsg: String?, errorCode: Int)
        fun onFileSyncComplete()
    }
    //------------------------------------------------------ Internal ----------------------------------------------------
    internal fun getDownloadStrategy(): FileDownloadStrategy {
        return downloadStrategy
    }
    internal fun getSyncExtraList() : List<String> {
        // Returns the backing list rather than a copy, so the caller sees later additions.
        return syncExtraList
    }
    internal fun init(context:  Context, configData: SchemaExportResponse?) {
        CKLogger.d(TAG, "init FileSyncManager")
        // The application context is stored instead of the passed context. This must happen before
        // initFileSync, which resolves directories from it.
        this.applicationContext = context.applicationContext
        // 初始化文件管理者
        initFileSync(configData)
    }

    /**
     * Encodes the strategy as two SyncManager flags: CLOUD_FIRST sets only CLOUD_FIRST,
     * LOCAL_FIRST sets only LOCAL_FIRST, and KEEP_BOTH clears both.
     */
    internal fun setConflictStrategy(strategyType: FileConflictStrategy) {
        when (strategyType) {
            FileConflictStrategy.CLOUD_FIRST -> {
                SyncManager.CLOUD_FIRST = true
                SyncManager.LOCAL_FIRST = false
            }

            FileConflictStrategy.LOCAL_FIRST -> {
                SyncManager.CLOUD_FIRST = false
                SyncManager.LOCAL_FIRST = true
            }

            FileConflictStrategy.KEEP_BOTH -> {
                SyncManager.CLOUD_FIRST = false
                SyncManager.LOCAL_FIRST = false
            }
        }
        CKLogger.d(TAG, "setSyncStrategy $strategyType ${SyncManager.CLOUD_FIRST} ${SyncManager.LOCAL_FIRST}")
    }
}
