/*
 * Sends each log line to Logcat and, after init has stored a context, also to a file through
 * LogToFile. Both outputs use the same tag: the fixed prefix plus the caller's tag, with the
 * message preceded by the current thread id. Before init, or once the context has been
 * garbage-collected, output goes to Logcat only.
 */
package com.xiaomi.cloudkit.common.utils

import android.content.Context
import android.util.Log
import java.lang.ref.WeakReference

object CKLogger {

    private const val TAG_PREFIX = "SYC_SDK_"
    private const val CLOUD_KIT_LOG_TAG = "cloudkitlog"
    const val TAG_DB_SYNC = "DB_SYNC_"

    /**
     * The context is held weakly so this singleton does not keep it alive; it is null until init
     * runs.
     */
    private var contextRef: WeakReference<Context>? = null

    fun init(context: Context) {
        // The application context is stored, not the context passed in, so the reference is not
        // tied to an Activity's lifetime.
        this.contextRef = WeakReference(context.applicationContext)
    }

    private fun getContext(): Context? {
        return contextRef?.get()
    }

    @JvmStatic
    fun d(tag: String, message: String) {
        val threadInfo = getThreadInfo()
        Log.d(TAG_PREFIX + tag, threadInfo + message)
        getContext()?.let {
            LogToFile.logToFile(it, TAG_PREFIX + tag, threadInfo + message)
        }
    }

    @JvmStatic
    fun i(tag: String, message: String) {
        val threadInfo = getThreadInfo()
        Log.i(TAG_PREFIX + tag, threadInfo + message)
        getContext()?.let {
            LogToFile.logToFile(it, TAG_PREFIX + tag, threadInfo + message)
        }
    }

    @JvmStatic
    fun e(tag: String, message: String) {
        val threadInfo = getThreadInfo()
        Log.e(TAG_PREFIX + tag, threadInfo + message)
        getContext()?.let {
            LogToFile.logToFile(it, TAG_PREFIX + tag, threadInfo + message)
        }
    }

    @JvmStatic
    fun e(tag: String, message: String, tr: Throwable?) {
        val threadInfo = getThreadInfo()
        // Logcat receives the Throwable itself, while the file receives its stack trace as text
        // appended after a newline.
        Log.e(TAG_PREFIX + tag, threadInfo + message, tr)
        getContext()?.let {
            LogToFile.logToFile(
                it,
                TAG_PREFIX + tag,
                threadInfo + message + "\n" + Log.getStackTraceString(tr)
            )
        }
    }

    @JvmStatic
    fun w(tag: String, message: String) {
        val threadInfo = getThreadInfo()
        Log.w(TAG_PREFIX + tag, threadInfo + message)
        getContext()?.let {
            LogToFile.logToFile(it, TAG_PREFIX + tag, threadInfo + message)

        }
    }

    @JvmStatic
    fun v(tag: String, message: String) {
        val threadInfo = getThreadInfo()
        Log.v(TAG_PREFIX + tag, threadInfo + message)
        getContext()?.let {
            LogToFile.logToFile(it, TAG_PREFIX + tag, threadInfo + message)
        }
    }

    private fun getThreadInfo(): String {
        val thread = Thread.currentThread()
        // For example, a thread with id 12 yields "[T-12] ", which every method puts in front of
        // the message.
        return "[T-${thread.id}] "
    }
}
