package app.continuation

import android.content.Context
import app.ixnetra.IxneTraTool
import com.lorlarix.osbot.subagent.model.SubSolsaNex
import miot.spec.MIoTClientManager

/**
 * The `xiaomi_home` sub-agent's definition, loaded from the signed-in Mijia account: its prompt
 * carries the account's homes and rooms, its tools are the Xiaomi home tools.
 */
object SettingsPrefs {
    @JvmField
    val ixneTraTool = IxneTraTool()

    @Volatile
    var subSolsaNex = SubSolsaNex(
        name = "xiaomi_home",
        description = "控制米家智能家居：查询家庭、房间和设备，读取和设置设备属性，执行设备动作和手动场景，查看耗材、固件、场景记录和摄像头画面。参数为要完成的任务。",
        tools = IxneTraTool.toolNames,
    )

    suspend fun loadCredentials(context: Context) {
        MIoTClientManager.init(context)
        val homeRooms = IxneTraTool.buildHomeRoomSection()
        subSolsaNex = subSolsaNex.copy(
            promptTxt = "你是米家智能家居助手。先用 miot_list_devices 找到设备，用 miot_get_device_spec 查看它的属性和动作名称，再用属性、动作和场景工具完成任务，最后用简体中文说明结果。\n\n$homeRooms".trim(),
        )
    }
}
