/*
 * Binder endpoint through which other apps deliver notification strings with transaction code 1.
 * Each non-blank string becomes an OSEvent tagged with the caller's package name and the service's
 * conversation id. The event is then passed to TaskForegroundService by starting it with an event
 * intent. Clients reach it via INTERFACE_DESCRIPTOR, so they must use this exact descriptor.
 */
package app.events

import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import android.util.Log
import com.lorlarix.osbot.event.OSEvent
import com.lorlarix.osbot.event.OSbotMessengerService
import com.lorlarix.osbot.event.TaskForegroundService
import java.util.UUID

/**
 * AIDL 服务实现 - 处理来自外部 App 的通知投递
 * 
 * 外部 Android App 通过此接口投递通知，将其转换为 OSEvent 后交给前台服务分发。
 */
class OSbotMessengerStub(
    val service: OSbotMessengerService
) : Binder(), IInterface {

    companion object {
        private const val TAG = "OSbotMessengerService"
        private const val INTERFACE_DESCRIPTOR = "com.lorlarix.apptoolsdk.aidl.IOSbotMessenger"
    }

    init {
        // Registering the descriptor lets a same-process caller's queryLocalInterface return this
        // object directly instead of a proxy.
        attachInterface(this, INTERFACE_DESCRIPTOR)
    }

    // 返回当前 Binder 对象
    override fun asBinder(): IBinder = this

    /**
     * 处理投递请求；事务 1 携带通知内容字符串。
     */
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        // 验证接口描述符
        if (code in 1..0xFFFFFF) {
            // Only user transaction codes are checked, so INTERFACE_TRANSACTION, which lies
            // outside this range, is answered without a token.
            data.enforceInterface(INTERFACE_DESCRIPTOR)
        }

        when (code) {
            IBinder.INTERFACE_TRANSACTION -> {
                reply?.writeString(INTERFACE_DESCRIPTOR)
                return true
            }
            1 -> {
                val notification = data.readString()
                // A null or blank body is acknowledged as success, so the caller sees no error and
                // no event is created.
                if (notification.isNullOrBlank()) {
                    Log.w(TAG, "收到空通知，忽略")
                    reply?.writeNoException()
                    return true
                }

                // 识别发送方
                val callingPackage = service.packageManager.getNameForUid(Binder.getCallingUid()) ?: "unknown"
                // Only the first 100 characters are logged, to keep long notifications out of the
                // log.
                Log.i(TAG, "收到来自 $callingPackage 的通知事件: ${notification.take(100)}")

                val event = OSEvent(
                    id = UUID.randomUUID().toString(),
                    type = TriggerType.APP_TOOL_NOTIFICATION,
                    conversationId = service.appContainer.conversationId,
                    task = notification,
                    metadata = mapOf(
                        "package" to callingPackage
                    )
                )

                // 通过前台服务分发事件
                val intent = TaskForegroundService.createEventIntent(service, event)
                // Events are handed to the service rather than handled inside the binder thread.
                service.startForegroundService(intent)

                // Writing the no-exception header lets a client that calls readException treat the
                // delivery as succeeded.
                reply?.writeNoException()
                return true
            }
            else -> return super.onTransact(code, data, reply, flags)
        }
    }
}
