/*
 * Appends timestamped, tagged lines to rotating text files in a cloudkitsdk/log folder under the
 * app's data directory. logToFile asks getLogFile for a target file. getLogFile lists the matching
 * files through getLogFiles and deletes the oldest until fewer than five remain. It then reuses
 * the oldest file still under 20 MB, or creates a new file named from the device model and the
 * current time. The entry is then appended and the writer closed.
 */
package com.xiaomi.cloudkit.common.utils

import android.content.Context
import android.os.Build
import android.util.Log
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

object LogToFile {

    private const val LOG_TAG = "LogToFile"
    /**
     * Checked before a new file is created, so rotation trims to four and a freshly created file
     * brings the total to at most five.
     */
    private const val MAX_LOG_FILE_COUNT = 5
    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes; size is checked before writing, so a file can end one
     * entry above this.
     */
    private const val MAX_LOG_FILE_SIZE_IN_BYTE = 20 * 1024 * 1024 //20MB

    private const val DUMP_FILE_LOG_PATH = "cloudkitsdk/log" // 路径
    private const val LOG_FILE_PREFIX = "log_file_"
    private const val LOG_FILE_EXTENSION = ".txt"

    /**
     * 获取设备名称
     */
    private fun getDeviceName(): String {
        //Build.MODEL 中可能包含空格和特殊字符，替换为_
        var deviceName = Build.MODEL.replace(" ", "_")
        // Any character other than letters, digits, dot, underscore or hyphen becomes _, e.g.
        // "Model X (2)" → "Model_X_(2)" → "Model_X__2_", so the model fits into a file name.
        val pattern = Pattern.compile("[^a-zA-Z0-9._-]")
        val matcher = pattern.matcher(deviceName)
        deviceName = matcher.replaceAll("_")
        return deviceName
    }

    /**
     * 创建log存储目录
     */
    private fun getLogDir(context: Context): File{
        // The parent of filesDir is the app's data directory, so the logs sit beside files/ rather
        // than inside it.
        val parent: File? = context.filesDir.parentFile
        val dir = File(parent,DUMP_FILE_LOG_PATH)
        if(!dir.exists()){
            dir.mkdirs()
        }
        return dir
    }


    /**
     * @return 当前日志文件，没有未写满的文件时新建一个
     */
    private fun getLogFile(context: Context): File {
        // Sorting oldest first lets eviction take from the front and makes the oldest file with
        // room the one reused.
        val logs = getLogFiles(context).sortedBy { it.lastModified() }.toMutableList()
        //按修改时间递增排序，文件数超出上限时删除最旧的文件
        while (logs.size >= MAX_LOG_FILE_COUNT){
            logs.first().delete()
            logs.removeAt(0)
        }
        for (log in logs){
            if(log.length()<MAX_LOG_FILE_SIZE_IN_BYTE){
                return log;
            }
        }
        val deviceName = getDeviceName()
        // The name has second resolution; if that name already exists, createNewFile leaves the
        // file as is and it is returned anyway.
        val time = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val filePath = LOG_FILE_PREFIX + "${deviceName}_${time}" + LOG_FILE_EXTENSION
        val file = File(getLogDir(context),filePath)
        file.createNewFile()
        return file
    }

    /**
     * 获取日志文件
     */
    @Synchronized
    private fun getLogFiles(context: Context):kotlin.Array<File> {
        //只保留以 log_file_ 开头、.txt 结尾的文件
        return getLogDir(context).listFiles { _, name ->
            name.startsWith(LOG_FILE_PREFIX) && name.endsWith(LOG_FILE_EXTENSION)
        } ?: emptyArray()
    }


    /**
     *  写日志到文件
     *  @param tag 事件标识，用于搜索日志
     *  @param message 日志内容
     */
    fun logToFile(context: Context, tag: String, message: String) {
        // Every call rescans the directory and may delete or create files before writing.
        val logFile = getLogFile(context)
        var fileWriter: FileWriter? = null
        try {
            // The true argument opens the file in append mode, so earlier entries are kept.
            fileWriter = FileWriter(logFile, true)
            // Each line reads "<time with milliseconds> <tag> <package name> : <message>".
            fileWriter.append(
                SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss.SSS",
                    Locale.getDefault()
                ).format(Date())
            )
                .append(" ")
                .append(tag)
                .append(" ${context.packageName} ")
                .append(": ")
                .append(message)
                .append("\n")
            fileWriter.flush()
        } catch (e: IOException) {
            // Write failures are only logged, so the caller gets no exception from a failed write.
            Log.e(LOG_TAG, "Failed to write log to file", e)
        } finally {
            if (fileWriter != null) {
                fileWriter.close()
            }
        }
    }

}
